package com.m360.mobile.login.di

import com.m360.mobile.login.core.helper.TokenAuthenticator
import com.m360.mobile.login.core.interactor.GetLoginDetailsInteractor
import com.m360.mobile.login.core.interactor.GetSsoFromEmailInteractor
import com.m360.mobile.login.core.interactor.MagicLinkLoginInteractor
import com.m360.mobile.login.core.interactor.ResetPasswordInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.login.core.interactor.TriggerMagicLinkEmailInteractor
import org.koin.dsl.module

val loginModule = module {
    factory { TokenAuthenticator(get(), get(), get(), get()) }
    factory { TokenLoginInteractor(get()) }
    factory { MagicLinkLoginInteractor(get(), get()) }
    factory { TriggerMagicLinkEmailInteractor(get()) }
    factory { GetSsoFromEmailInteractor(get()) }
    factory { GetLoginDetailsInteractor(get()) }
    factory { ResetPasswordInteractor(get()) }
    factory(definition = GetPasswordRestrictionInteractorFactory())
}
