/*
 * Runs an older login screen: it keeps a UI model in a state flow and sends navigation targets
 * through a shared flow, and the view reads both. User actions become interactor calls whose
 * responses either update the model or emit a destination. start should come first, since it
 * stores the fallback company id, shows config-driven options and loads SSO providers and known
 * logins in the background. Every coroutine runs in the injected scope, so cancelling that scope
 * stops any pending login. Network availability reaches the model through a listener that the view
 * registers and unregisters.
 */
package com.m360.mobile.login.ui.old

import com.m360.mobile.account.core.entity.Sso
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.home.navigation.HomeNavigation
import com.m360.mobile.login.analytics.OnLoginConflictEvent
import com.m360.mobile.login.config.LoginConfig
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.core.interactor.GetSsoFromEmailInteractor
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.login.core.interactor.OLD_GetSsoForGroupInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.util.coroutines.KmpFlow
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.NetworkChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The class implements CoroutineScope by delegation, so each bare launch below runs in the
 * caller-supplied scope.
 */
class OLD_LoginPresenter(
    coroutineScope: CoroutineScope,
    private val getSsoFromEmailInteractor: GetSsoFromEmailInteractor,
    private val loginWithPasswordInteractor: LoginWithPasswordInteractor,
    internal val tokenLoginInteractor: TokenLoginInteractor,
    private val getKnownLoginsInteractor: GetKnownLoginsInteractor,
    private val getSsoForGroupInteractor: OLD_GetSsoForGroupInteractor,
    private val networkChecker: NetworkChecker,
    private val configRepository: ConfigRepository,
    private val uiModelMapper: OLD_LoginUiModelMapper,
    private val analytics: AnalyticsManager,
) : CoroutineScope by coroutineScope {

    /**
     * This value is a fallback. The password login sends it only when the config has no company id
     * of its own.
     */
    private var companyId: String? = null

    private val _uiModel = MutableStateFlow(OLD_LoginUiModel.DEFAULT)
    val uiModel: KmpStateFlow<OLD_LoginUiModel> = KmpStateFlow(_uiModel)

    /**
     * The shared flow is created with no replay or buffer, so an event emitted while nothing
     * collects is dropped and not kept for a later collector.
     */
    private val _navigation = MutableSharedFlow<Any>()
    val navigation: KmpFlow<Any> = KmpFlow(_navigation)

    fun start(companyId: String?) {
        this.companyId = companyId

        val selfRegistrationVisible = configRepository.getConfigValue(
            LoginConfig.isSelfRegistrationVisible
        )
        val isPasswordLoginVisible = configRepository.getConfigValue(
            LoginConfig.isPasswordLoginVisible
        )

        _uiModel.update {
            it.copy(
                selfRegistrationVisible = selfRegistrationVisible,
                isPasswordLoginVisible = isPasswordLoginVisible,
            )
        }

        // The two flags are shown at once, before this coroutine does its slower loading.
        launch {
            // A blank configured group id becomes null before it is passed to the interactor.
            val ssoGroupId = configRepository.getConfigValue(LoginConfig.ssoGroupId).takeIf { it.isNotBlank() }
            val ssos = getSsoForGroup(ssoGroupId)
            val knownLogins = getKnownLogins()

            // The result is non-null only for exactly one SSO that is not mixed. For example, one
            // plain SSO means automatic navigation, while two SSOs, or one mixed SSO, give null
            // and the user chooses.
            val singleAndNotMixedSso = ssos.firstOrNull()
                ?.takeIf { ssos.size == 1 && !it.isMixed }

            singleAndNotMixedSso?.let { onSsoSelected(it.identityProviderUrl) }

            // The value is assigned rather than updated, so the mapped model replaces the current
            // value as a whole.
            _uiModel.value = uiModelMapper.mapStart(
                ssos = ssos,
                knownLogins = knownLogins,
                selfRegistrationVisible = selfRegistrationVisible,
                isPasswordLoginVisible = isPasswordLoginVisible,
                isNetworkUnavailable = !networkChecker.isNetworkAvailable(),
            )
        }
    }

    /**
     * Any response other than success becomes an empty list, so a failed lookup looks the same as
     * a group with no SSO.
     */
    private suspend fun getSsoForGroup(groupId: String?) =
        when (val response = getSsoForGroupInteractor.execute(groupId)) {
            is OLD_GetSsoForGroupInteractor.Response.Success -> response.appSsos
            else -> null
        }.orEmpty()

    /**
     * Known logins follow the same rule: a failed lookup becomes an empty list.
     */
    private suspend fun getKnownLogins() =
        when (val response = getKnownLoginsInteractor.execute()) {
            is GetKnownLoginsInteractor.Response.Success -> response.logins
            else -> null
        }.orEmpty()

    fun onContinueWithLoginPassword() {
        _uiModel.update { it.copy(state = OLD_LoginUiModel.State.LOGIN_PASSWORD, errorMessage = null) }
    }

    /**
     * The SSOs come from the mapped UI model. One SSO navigates straight away, several open the
     * picker, and none switches to the SSO state so the user can enter an email.
     */
    fun onContinueWithSso() {
        val ssos = _uiModel.value.ssos
        if (ssos.size == 1) {
            onSsoSelected(ssos.first().url)
        } else if (ssos.size > 1) {
            _uiModel.update { it.copy(showSelectSso = true) }
        } else {
            _uiModel.update { it.copy(state = OLD_LoginUiModel.State.SSO, errorMessage = null) }
        }
    }

    fun loginWithToken(token: String) {
        // When we login with a simple token, we expect to have only one api token
        launch {
            // Success opens home and clears the back stack. Any other response calls showError
            // with no message, which clears any earlier error text.
            when (tokenLoginInteractor.execute(TokenLoginInteractor.Request(apiTokens = ApiTokens(token, null)))) {
                TokenLoginInteractor.Response.Success -> {
                    _navigation.emit(
                        HomeNavigation(
                            clearBacktrack = true,
                        )
                    )
                }

                else -> showError()
            }
        }
    }

    /**
     * The primary button needs both fields non-blank. For example, login "a" with password " "
     * leaves it disabled.
     */
    fun onLoginInputChanged(login: String) {
        _uiModel.update {
            it.copy(
                login = login,
                isPrimaryButtonEnabled = it.password.isNotBlank() && login.isNotBlank(),
                isLoginFieldValid = login.isNotBlank(),
                errorMessage = null
            )
        }
    }

    fun onPasswordInputChanged(password: String) {
        _uiModel.update {
            it.copy(
                password = password,
                isPrimaryButtonEnabled = password.isNotBlank() && it.login.isNotBlank(),
                errorMessage = null
            )
        }
    }

    /**
     * The picker is hidden before the destination is emitted, so the dialog is closed when
     * navigation happens.
     */
    fun onSsoSelected(ssoUrl: String) {
        launch {
            _uiModel.update { it.copy(showSelectSso = false) }
            _navigation.emit(LoginNavigation.Sso(ssoUrl))
        }
    }

    fun onSsoSelectionClosed() {
        _uiModel.update { it.copy(showSelectSso = false) }
    }

    /**
     * isLoggingIn is set before the blank check. The early-return path therefore has to reset it,
     * and it does so in the same update that sets the error.
     */
    fun onLoginWithPassword() {
        _uiModel.update {
            it.copy(
                isLoggingIn = true
            )
        }
        val login = _uiModel.value.login
        val password = _uiModel.value.password
        // Only the login is checked here. A blank password still goes to the interactor.
        if (login.isBlank()) {
            _uiModel.update { it.copy(errorMessage = uiModelMapper.emptyLoginError, isLoggingIn = false) }
            return
        }

        launch {
            when (val response = loginWithPasswordInteractor.execute(
                login,
                password,
                configRepository.getOptionalConfigValue(LoginConfig.companyId) ?: companyId,
                networkChecker.isNetworkAvailable()
            )) {
                is LoginWithPasswordInteractor.Response.Failure -> {
                    showError(uiModelMapper.getErrorMessage(response.error))
                }

                LoginWithPasswordInteractor.Response.RefreshPassword -> {
                    // The entered login is passed on so the refresh screen can use it.
                    _navigation.emit(LoginNavigation.RefreshPassword(login))
                }

                LoginWithPasswordInteractor.Response.Success -> {
                    _navigation.emit(
                        HomeNavigation(
                            clearBacktrack = true,
                        )
                    )
                }

                LoginWithPasswordInteractor.Response.WrongPassword -> {
                    showError(uiModelMapper.wrongPasswordError)
                }

                LoginWithPasswordInteractor.Response.NoOfflineData -> {
                    showError(uiModelMapper.noOfflineDataError)
                }

                // The conflict is logged to analytics before the error is shown.
                LoginWithPasswordInteractor.Response.LoginConflict -> {
                    analytics.logEvent(OnLoginConflictEvent())
                    showError(uiModelMapper.loginConflictError)
                }
            }
        }
    }

    /**
     * A blank login returns silently, without showing any error or loading state.
     */
    fun onLoginForSsoEntered() {
        val loginInput = _uiModel.value.login
        if (loginInput.isBlank()) {
            return
        }

        launch {
            when (val response = getSsoFromEmailInteractor.execute(loginInput)) {
                is GetSsoFromEmailInteractor.Response.Success -> handleSsoResponse(response.ssos)
                is GetSsoFromEmailInteractor.Response.Failure -> showError(uiModelMapper.getErrorMessage(response.error))
                GetSsoFromEmailInteractor.Response.ResignedCompany -> showError(uiModelMapper.resignedCompanyError)
                GetSsoFromEmailInteractor.Response.NoSsoAssociated -> showError(uiModelMapper.noSsoForEmailError)
            }
        }
    }

    /**
     * The login is read inside the coroutine, so it is whatever the model holds when the coroutine
     * runs.
     */
    fun onForgotPassword() {
        launch {
            val currentLogin = _uiModel.value.login
            _navigation.emit(LoginNavigation.ChangeForgottenPassword(currentLogin))
        }
    }

    /**
     * Exactly one SSO navigates directly. Any other count, zero included, stores the mapped list
     * and opens the picker.
     */
    private fun handleSsoResponse(ssos: List<Sso>) {
        if (ssos.size == 1) {
            onSsoSelected(ssos.first().identityProviderUrl)
        } else {
            _uiModel.update {
                it.copy(
                    ssos = uiModelMapper.mapSsos(ssos),
                    showSelectSso = true
                )
            }
        }
    }

    /**
     * The button and field validity are recomputed from the current input, because the failed
     * attempt may have left isLoggingIn set. The null default clears any earlier message.
     */
    private fun showError(
        errorString: String? = null
    ) {
        _uiModel.update {
            it.copy(
                isLoggingIn = false,
                isPrimaryButtonEnabled = it.password.isNotBlank() && it.login.isNotBlank(),
                isLoginFieldValid = it.login.isNotBlank(),
                errorMessage = errorString
            )
        }
    }

    /**
     * Back first closes an open picker, and only otherwise returns to START. On START with no
     * picker it does nothing.
     */
    fun onBack() {
        if (_uiModel.value.showSelectSso) {
            onSsoSelectionClosed()
        } else if (_uiModel.value.state != OLD_LoginUiModel.State.START) {
            _uiModel.update {
                it.copy(
                    state = OLD_LoginUiModel.State.START,
                    errorMessage = null,
                    isLoggingIn = false
                )
            }
        }
    }

    /**
     * Each availability change only flips the offline flag in the model. Call this together with
     * unregisterNetworkChecker so the listener does not outlive the screen.
     */
    fun registerNetworkChecker() {
        networkChecker.register { isAvailable ->
            _uiModel.update { it.copy(isNetworkUnavailable = !isAvailable) }
        }
    }

    fun unregisterNetworkChecker() {
        networkChecker.unregister()
    }
}
