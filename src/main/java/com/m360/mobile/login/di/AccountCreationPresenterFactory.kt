/*
 * Koin factory that builds an AccountCreationPresenter from dependencies it resolves in the given
 * Scope: the UI coroutine scope, the UI model mapper, and the account-creation and token-login
 * interactors.
 */
package com.m360.mobile.login.di

import com.m360.mobile.login.core.interactor.CreateAccountInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.login.ui.accountcreation.presenter.AccountCreationPresenter
import com.m360.mobile.login.ui.accountcreation.presenter.AccountCreationUiModelMapper
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AccountCreationPresenterFactory :
    Function2<Scope, ParametersHolder, AccountCreationPresenter> {

    /**
     * The ParametersHolder is never read, so each dependency must already be registered in the
     * scope; otherwise Koin's get throws when it resolves that dependency.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountCreationPresenter {
        return AccountCreationPresenter(
            uiScope = scope.get<CoroutineScope>(),
            uiModelMapper = scope.get<AccountCreationUiModelMapper>(),
            createAccountInteractor = scope.get<CreateAccountInteractor>(),
            tokenLoginInteractor = scope.get<TokenLoginInteractor>(),
        )
    }
}
