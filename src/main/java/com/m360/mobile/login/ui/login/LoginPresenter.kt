/*
 * Drives the login screen by holding a LoginUiModel in a StateFlow and sending navigation events
 * through a SharedFlow, with its coroutines running in the injected scope. start() applies the
 * config visibility flags and marks loading, then fetches login details for the configured company
 * and group and rebuilds the model through the mapper. The onContinue methods switch the screen
 * State, except that a single SSO emits navigation directly. registerNetworkChecker and
 * unregisterNetworkChecker are called as a pair so that isOffline follows connectivity.
 */
package com.m360.mobile.login.ui.login

import com.m360.mobile.account.core.entity.LoginDetails
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.login.config.LoginConfig
import com.m360.mobile.login.core.interactor.GetLoginDetailsInteractor
import com.m360.mobile.login.core.interactor.GetLoginDetailsInteractor.Response.Success
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.login.navigation.LoginNavigation.Sso
import com.m360.mobile.login.ui.login.LoginUiModel.State
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.util.network.NetworkChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LoginPresenter(
    coroutineScope: CoroutineScope,
    private val getLoginDetailsInteractor: GetLoginDetailsInteractor,
    private val networkChecker: NetworkChecker,
    private val configRepository: ConfigRepository,
    private val uiModelMapper: LoginUiModelMapper
) : CoroutineScope by coroutineScope {

    /**
     * This is a getter, so it queries the checker on every access instead of caching the result.
     */
    private val isOffline get() = networkChecker.isNetworkAvailable().not()

    /**
     * A blank config value becomes null, which makes getLoginDetails skip the interactor entirely.
     */
    private fun getCompanyId() = configRepository
        .getConfigValue(LoginConfig.companyId)
        .ifBlank { null }

    /**
     * The initial model is built during construction, so the company id is read before start()
     * runs.
     */
    private val _uiModel = MutableStateFlow(
        LoginUiModel.default(companyId = getCompanyId())
    )

    val uiModel = KmpStateFlow(_uiModel)

    /**
     * With the default settings there is no replay, so events emitted while nothing collects are
     * not delivered later.
     */
    private val _navigation = MutableSharedFlow<LoginNavigation>()
    val navigation: SharedFlow<LoginNavigation> = _navigation

    fun start() {
        val isSelfRegistrationVisible = configRepository.getConfigValue(LoginConfig.isSelfRegistrationVisible)
        val isPasswordLoginVisible = configRepository.getConfigValue(LoginConfig.isPasswordLoginVisible)
        // Loading is flagged synchronously, before the coroutine runs, so the UI can show progress
        // at once.
        _uiModel.update {
            it.copy(
                isSelfRegistrationVisible = isSelfRegistrationVisible,
                isPasswordLoginVisible = isPasswordLoginVisible,
                isLoading = true
            )
        }
        launch {
            val groupId = configRepository.getConfigValue(LoginConfig.ssoGroupId).ifBlank { null }
            val companyId = getCompanyId()
            val loginDetails = getLoginDetails(groupId, companyId)
            // Password login is hidden only when exactly one non-mixed SSO is configured
            val isAllLoginsHidden = when {
                loginDetails.ssoDescriptors.isEmpty() -> false
                loginDetails.ssoDescriptors.size == 1 -> loginDetails.ssoDescriptors
                    .first()
                    .isMixed
                    .not()
                else -> false
            }
            // Example: if the config shows password login and there is one SSO with isMixed false,
            // isAllLoginsHidden is true and password login is hidden. With two SSOs, or none, the
            // config value is used.
            _uiModel.value = uiModelMapper.mapStart(
                ssos = loginDetails.ssoDescriptors,
                isSelfRegistrationVisible = isSelfRegistrationVisible,
                isPasswordLoginVisible = isPasswordLoginVisible && isAllLoginsHidden.not(),
                isOffline = isOffline,
                isMagicLinkLoginAvailable = loginDetails.isMagicLinkAvailable,
                isLoading = false
            )
        }
    }

    fun restart() = _uiModel.update { it.copy(state = State.START) }

    /**
     * With no company, the code returns an empty LoginDetails without a request. Any response
     * other than Success falls back to customAppDefaults.
     */
    private suspend fun getLoginDetails(groupId: String?, companyId: String?): LoginDetails = when (companyId) {
        null -> LoginDetails()
        else -> getLoginDetailsInteractor.execute(groupId, companyId)
            .let {
                (it as? Success)?.loginDetails ?: LoginDetails.customAppDefaults
            }
    }

    fun onContinueWithLoginPassword() = _uiModel.update { it.copy(state = State.LOGIN_PASSWORD) }

    fun onContinueWithMagicLink() = _uiModel.update { it.copy(state = State.MAGIC_LINK) }

    fun onContinueWithSso() {
        val ssos = _uiModel.value.ssos
        // This reads a snapshot of the SSO list, so it uses whatever start() last mapped.
        if (ssos.size == 1) {
            onSsoSelected(ssos.first().url)
        } else {
            _uiModel.update { it.copy(state = State.SSO) }
        }
    }

    private fun onSsoSelected(ssoUrl: String) {
        // emit is a suspend function, so it runs in a coroutine on the presenter's scope.
        launch {
            _navigation.emit(Sso(ssoUrl))
        }
    }

    fun onBack() = restart()

    /**
     * The callback changes only isOffline and leaves the state and all other fields as they are.
     */
    fun registerNetworkChecker() = networkChecker.register { isAvailable ->
        _uiModel.update { it.copy(isOffline = !isAvailable) }
    }

    fun unregisterNetworkChecker() = networkChecker.unregister()
}
