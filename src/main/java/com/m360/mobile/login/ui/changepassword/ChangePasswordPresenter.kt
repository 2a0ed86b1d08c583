/*
 * Runs a change-password screen and exposes its state as a UI model flow and a navigation flow. On
 * start it fetches two things at the same time: whether the account has password restrictions, and
 * the legal document urls. User input is checked locally against the restriction flag. Failures
 * fold per-field errors into the model. Success clears errors, optionally records terms acceptance
 * and submits the change. The restriction flag is shared state: the initial fetch sets it, an
 * invalid-new-password response can turn it on, and validation reads it, so start should run
 * before input is validated.
 */
package com.m360.mobile.login.ui.changepassword

import com.m360.mobile.account.core.entity.LegalAgreement
import com.m360.mobile.account.core.interactor.AgreeToLegalUrlsInteractor
import com.m360.mobile.account.core.interactor.ChangePasswordInteractor
import com.m360.mobile.account.core.interactor.ChangePasswordInteractor.Request as ChangePasswordRequest
import com.m360.mobile.account.core.interactor.ChangePasswordInteractor.Response as ChangePasswordResponse
import com.m360.mobile.account.core.interactor.GetLegalUrlsInteractor
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.home.navigation.HomeNavigation
import com.m360.mobile.login.config.LoginConfig
import com.m360.mobile.login.core.helper.ChangePasswordInputChecker
import com.m360.mobile.login.core.helper.ChangePasswordInputChecker.Result
import com.m360.mobile.login.core.helper.ChangePasswordUserInput
import com.m360.mobile.login.core.interactor.GetPasswordRestrictionInteractor
import com.m360.mobile.util.coroutines.KmpFlow
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.navigation.ExternalNavigation
import com.m360.mobile.util.navigation.Navigation
import com.m360.mobile.util.ui.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ChangePasswordPresenter(
    uiScope: CoroutineScope,
    private val uiModelMapper: ChangePasswordUiModelMapper,
    private val getLegalUrlsInteractor: GetLegalUrlsInteractor,
    private val agreeToLegalUrlsInteractor: AgreeToLegalUrlsInteractor,
    private val changePasswordInteractor: ChangePasswordInteractor,
    private val getPasswordRestrictionInteractor: GetPasswordRestrictionInteractor,
    private val configRepository: ConfigRepository,
) : CoroutineScope by uiScope {
    /**
     * Starts in the loading state; only the legal-url success or failure handler clears it after
     * start.
     */
    private val _uiModel = MutableStateFlow(ChangePasswordUiModel(isLoading = true))
    val uiModel: KmpStateFlow<ChangePasswordUiModel> = KmpStateFlow(_uiModel)

    /**
     * Has no replay, so a navigation emitted while nothing is collecting is not kept for later
     * collectors.
     */
    private val _navigation = MutableSharedFlow<Navigation>()
    val navigation: KmpFlow<Navigation> = KmpFlow(_navigation)

    /**
     * Stays false until the restriction fetch succeeds, so validation done before that uses the
     * unrestricted rules.
     */
    private var isPasswordRestriction = false

    fun start() = launch {
        fetchBaseInfo()
    }

    // Loads the password restriction and the legal urls in parallel
    private suspend fun fetchBaseInfo(): Unit = coroutineScope {
        // Both requests start before either is awaited, so they run concurrently. Inside
        // coroutineScope, an exception in one cancels the other and propagates.
        val passwordRestrictionDeferred = async { getPasswordRestrictionInteractor.execute() }
        val privacyPolicyUrlDeferred = async { getLegalUrlsInteractor() }
        val passwordRestrictionResponse = passwordRestrictionDeferred.await()
        val privacyPolicyUrlResponse = privacyPolicyUrlDeferred.await()
        // A non-success restriction response leaves the flag as it was and does not block the
        // legal-url handling below.
        if (passwordRestrictionResponse is GetPasswordRestrictionInteractor.Response.Success) {
            isPasswordRestriction = passwordRestrictionResponse.hasPasswordRestriction
        }
        when (privacyPolicyUrlResponse) {
            is GetLegalUrlsInteractor.Response.Success -> handlePolicy(privacyPolicyUrlResponse.privacyPolicyUrl, privacyPolicyUrlResponse.mobileTermsOfUseUrl)
            is GetLegalUrlsInteractor.Response.Failure -> handlePrivacyPolicyInteractorFailure(privacyPolicyUrlResponse.error)
        }
    }

    private fun handlePolicy(privacyPolicyUrl: String, termsOfUseUrl: String) {
        // Copying from the current value keeps any errors and input-related fields that are
        // already set.
        _uiModel.update {
            it.copy(
                consentMessage = uiModelMapper.getConsentMessage(privacyPolicyUrl, termsOfUseUrl),
                termsOfUseUrl = termsOfUseUrl,
                isLoading = false,
            )
        }
    }

    private fun handlePrivacyPolicyInteractorFailure(error: M360Error) {
        _uiModel.update {
            it.copy(
                error = uiModelMapper.getDialogError(error),
                isLoading = false,
            )
        }
    }

    fun onLink(url: String) = launch {
        _navigation.emit(ExternalNavigation.Url(url))
    }

    fun onCookiePolicy() = launch {
        val cookiePolicyUrl = Strings["account_creation_cookie_policy_ios_link"]
        // If the localized string does not start with "http", no navigation is emitted and the tap
        // has no effect.
        if (cookiePolicyUrl.startsWith("http")) {
            _navigation.emit(ExternalNavigation.Url(cookiePolicyUrl))
        }
    }

    fun onPasswordsValidation(input: ChangePasswordUserInput) {
        // A new checker is made on each call. The outcome depends on the restriction flag as it
        // stands now, which can change after a server rejection.
        when (val result = ChangePasswordInputChecker().check(input, isPasswordRestriction)) {
            Result.Success -> agreeToLegalAndChangePassword(input)
            is Result.Failure -> showPasswordsError(result.errors)
        }
    }

    private fun showPasswordsError(errors: List<ChangePasswordInputChecker.Error>) {
        // Starts from the current model and applies each error in list order. Each mapper call
        // receives the model produced by the previous one.
        var errorUiModel: ChangePasswordUiModel = _uiModel.value
        for (error in errors) {
            errorUiModel = uiModelMapper.getUiModelWithError(errorUiModel, error)
        }

        // Per-field errors are folded in first; the consent error is added on top, so it
        // replaces any consent error already on the model.
        if (errors.contains(ChangePasswordInputChecker.Error.TermsNotAccepted)) {
            errorUiModel = errorUiModel.copy(
                consentError = Strings["error_should_give_explicit_consent"],
            )
        }

        // Replaces the model wholesale with the folded result instead of transforming the value
        // passed to the lambda.
        _uiModel.update {
            errorUiModel
        }
    }

    private fun agreeToLegalAndChangePassword(userInput: ChangePasswordUserInput) = launch {
        // Clears every error and shows loading before any network call, so stale messages
        // disappear while the request runs.
        _uiModel.update {
            it.copy(
                oldPasswordError = null,
                newPasswordError = null,
                repeatNewPasswordError = null,
                consentError = null,
                error = null,
                isLoading = true,
            )
        }

        // The terms url comes from the model set in handlePolicy. The password change below runs
        // whatever this call returns.
        if (userInput.isTermsAccepted) {
            val legalAgreements = listOf(
                LegalAgreement.MobileTermsOfUse(termsOfUseUrl = _uiModel.value.termsOfUseUrl)
            )
            agreeToLegalUrlsInteractor.execute(legalAgreements)
        }

        // The company id is optional and may be null; it is passed through as is.
        val companyId = configRepository.getOptionalConfigValue(LoginConfig.companyId)
        val changePasswordInteractorResponse =
            changePasswordInteractor.changePassword(ChangePasswordRequest(userInput.oldPassword, userInput.newPassword, companyId))

        // On success the screen navigates home with a flag allowing a return here, and isLoading
        // is not reset. Each rejection kind goes to the per-field handler, and a generic failure
        // goes to the dialog handler.
        when (changePasswordInteractorResponse) {
            is ChangePasswordResponse.Success -> _navigation.emit(HomeNavigation(canBackToChangePassword = true))
            is ChangePasswordResponse.InvalidNewPassword,
            ChangePasswordResponse.ReusedPassword,
            ChangePasswordResponse.WrongCurrentPassword,
                -> handleChangePasswordError(changePasswordInteractorResponse)

            is ChangePasswordResponse.Failure -> handleChangePasswordFailure(changePasswordInteractorResponse)
        }
    }

    private fun handleChangePasswordError(error: ChangePasswordResponse) {
        // Once the server rejects the new password, restriction rules stay on for later local
        // checks, even if the initial fetch reported none.
        if (error is ChangePasswordResponse.InvalidNewPassword) {
            isPasswordRestriction = true
        }

        _uiModel.update {
            // The mapper turns the rejection into an error on the current model, then loading is
            // cleared.
            uiModelMapper.getUiModelWithError(_uiModel.value, error).copy(
                isLoading = false,
            )
        }
    }

    private fun handleChangePasswordFailure(failure: ChangePasswordResponse.Failure) {
        val m360Error = failure.error
        // A general failure appears as a dialog error, and the field errors cleared earlier remain
        // cleared.
        _uiModel.update {
            it.copy(
                error = uiModelMapper.getDialogError(m360Error),
                isLoading = false,
            )
        }
    }
}
