/*
 * Koin factory that assembles a PasswordLoginPresenter entirely from the given Scope. It resolves
 * a coroutine scope, the error UI mapper, the password-login and known-logins interactors, the
 * config repository, the network checker and analytics.
 */
package com.m360.mobile.login.di

import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.login.ui.login.PasswordLoginErrorUiModelMapper
import com.m360.mobile.login.ui.login.PasswordLoginPresenter
import com.m360.mobile.util.network.NetworkCheckerFlow
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PasswordLoginPresenterFactory : Function2<Scope, ParametersHolder, PasswordLoginPresenter> {
    /**
     * The ParametersHolder is ignored, so every argument comes from the scope and a missing
     * registration makes the matching get call throw.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PasswordLoginPresenter {
        return PasswordLoginPresenter(
            mainScope = scope.get<CoroutineScope>(),
            errorUiModelMapper = scope.get<PasswordLoginErrorUiModelMapper>(),
            loginWithPasswordInteractor = scope.get<LoginWithPasswordInteractor>(),
            getKnownLoginsInteractor = scope.get<GetKnownLoginsInteractor>(),
            config = scope.get<ConfigRepository>(),
            networkChecker = scope.get<NetworkCheckerFlow>(),
            analyticsManager = scope.get<AnalyticsManager>(),
        )
    }
}
