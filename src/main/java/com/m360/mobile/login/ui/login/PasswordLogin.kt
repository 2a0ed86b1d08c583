/*
 * Declares the password step's presenter and its error mapper. The presenter runs its coroutines
 * in the given main scope by delegation and holds the password interactor, the known logins,
 * config, network checks and analytics.
 */
package com.m360.mobile.login.ui.login

import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.util.network.NetworkCheckerFlow
import kotlinx.coroutines.CoroutineScope

/**
 * Has no members; it is passed to the presenter as errorUiModelMapper.
 */
class PasswordLoginErrorUiModelMapper

/**
 * The password step of the login screen, with what it signs in with.
 */
class PasswordLoginPresenter(
    mainScope: CoroutineScope,
    private val errorUiModelMapper: PasswordLoginErrorUiModelMapper,
    private val loginWithPasswordInteractor: LoginWithPasswordInteractor,
    private val getKnownLoginsInteractor: GetKnownLoginsInteractor,
    private val config: ConfigRepository,
    private val networkChecker: NetworkCheckerFlow,
    private val analyticsManager: AnalyticsManager,
) : CoroutineScope by mainScope
