/*
 * Declares the Koin definitions of the login feature: its interactors, UI model mappers and
 * presenters. Every definition is a factory, so each lookup builds a new instance and none is
 * shared. Constructor arguments come from get(), resolved by type from this or other loaded
 * modules. The presenters that take a CoroutineScope expect it as a parameter given at lookup.
 */
package com.m360.mobile.login.di

import com.m360.mobile.account.core.interactor.AgreeToLegalUrlsInteractor
import com.m360.mobile.account.core.interactor.ChangePasswordInteractor
import com.m360.mobile.account.core.interactor.GetLegalUrlsInteractor
import com.m360.mobile.login.core.helper.TokenAuthenticator
import com.m360.mobile.login.core.interactor.CreateAccountInteractor
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.core.interactor.GetLoginDetailsInteractor
import com.m360.mobile.login.core.interactor.GetSsoFromEmailInteractor
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.login.core.interactor.MagicLinkLoginInteractor
import com.m360.mobile.login.core.interactor.OLD_GetSsoForGroupInteractor
import com.m360.mobile.login.core.interactor.ResetPasswordInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.login.core.interactor.TriggerMagicLinkEmailInteractor
import com.m360.mobile.login.ui.accountcreation.presenter.AccountCreationUiModelMapper
import com.m360.mobile.login.ui.changepassword.ChangePasswordPresenter
import com.m360.mobile.login.ui.changepassword.ChangePasswordUiModelMapper
import com.m360.mobile.login.ui.login.LoginPresenter
import com.m360.mobile.login.ui.login.LoginUiModelMapper
import com.m360.mobile.login.ui.login.PasswordLoginErrorUiModelMapper
import com.m360.mobile.login.ui.old.OLD_LoginPresenter
import com.m360.mobile.login.ui.old.OLD_LoginUiModelMapper
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val loginModule = module {
    // getAll() passes every instance bound to the wanted type, not just one.
    factory { TokenAuthenticator(get(), get(), get(), get(), getAll()) }
    factory { TokenLoginInteractor(get()) }
    factory { MagicLinkLoginInteractor(get(), get()) }
    factory { TriggerMagicLinkEmailInteractor(get()) }
    factory { GetSsoFromEmailInteractor(get()) }
    factory { GetLoginDetailsInteractor(get()) }
    factory { ResetPasswordInteractor(get()) }
    // Built by a definition object instead of a lambda; the password-login and account-creation
    // presenters below are built the same way.
    factory(definition = GetPasswordRestrictionInteractorFactory())
    factory { LoginWithPasswordInteractor(get(), get(), get()) }
    factory { GetKnownLoginsInteractor(get()) }
    factory { OLD_GetSsoForGroupInteractor(get()) }
    // Takes no dependencies, unlike OLD_LoginUiModelMapper, which needs an ErrorUiModelMapper.
    factory { LoginUiModelMapper() }
    factory { OLD_LoginUiModelMapper(get()) }
    factory { PasswordLoginErrorUiModelMapper() }
    // The caller must supply the scope, for example with parametersOf(scope); the four other
    // arguments are resolved by get().
    factory { (scope: CoroutineScope) -> LoginPresenter(scope, get(), get(), get(), get()) }
    // Nine get() calls, each resolved from the type of the constructor parameter it fills.
    factory { (scope: CoroutineScope) -> OLD_LoginPresenter(scope, get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    factory(definition = PasswordLoginPresenterFactory())
    factory { AccountCreationUiModelMapper() }
    factory { CreateAccountInteractor(get()) }
    factory(definition = AccountCreationPresenterFactory())
    factory { ChangePasswordUiModelMapper(get()) }
    factory { GetLegalUrlsInteractor(get()) }
    factory { AgreeToLegalUrlsInteractor(get()) }
    factory { ChangePasswordInteractor(get()) }
    factory { (scope: CoroutineScope) -> ChangePasswordPresenter(scope, get(), get(), get(), get(), get(), get()) }
}
