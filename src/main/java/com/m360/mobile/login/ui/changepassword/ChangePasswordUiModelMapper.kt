/*
 * Turns password-change outcomes into screen state and display text. Local input-check errors and
 * server responses each land on the matching field of a ChangePasswordUiModel through copy, so
 * fields set earlier survive. The consent text is built from the policy links, and other failures
 * become a dialog message through the injected ErrorUiModelMapper. All text comes from Strings
 * lookups by key.
 */
package com.m360.mobile.login.ui.changepassword

import com.m360.mobile.account.core.interactor.ChangePasswordInteractor
import com.m360.mobile.design.ErrorUiModelMapper
import com.m360.mobile.login.core.helper.ChangePasswordInputChecker
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.ui.Strings

class ChangePasswordUiModelMapper(private val errorUiModelMapper: ErrorUiModelMapper) {

    /**
     * Picks the terms-only message when no privacy policy link is given; otherwise it formats both
     * links, with the privacy policy first.
     */
    fun getConsentMessage(privacyPolicyUrl: String?, termsOfUseUrl: String): String {
        return if (privacyPolicyUrl == null) {
            Strings.format("mobile_terms_of_use_message_formatted", termsOfUseUrl)
        } else {
            Strings.format(
                "privacy_policy_and_terms_of_user_message_formatted",
                privacyPolicyUrl,
                termsOfUseUrl,
            )
        }
    }

    fun getUiModelWithError(
        uiModel: ChangePasswordUiModel,
        error: ChangePasswordInputChecker.Error,
    ): ChangePasswordUiModel {
        // Each branch copies one field and keeps the rest. For example, NewPasswordTooShort with
        // minimumLength 8 fills only newPasswordError, with 8 formatted in. TermsNotAccepted
        // returns the model as given. There is no else, so a new Error subtype needs its own
        // branch here.
        return when (error) {
            is ChangePasswordInputChecker.Error.OldPasswordTooShort -> uiModel.copy(
                oldPasswordError = Strings.format("account_creation_password_too_short_formatted", error.minimumLength),
            )

            is ChangePasswordInputChecker.Error.OldPasswordTooSimple -> uiModel.copy(
                oldPasswordError = Strings.get("account_creation_password_special_char"),
            )

            is ChangePasswordInputChecker.Error.NewPasswordTooShort -> uiModel.copy(
                newPasswordError = Strings.format("account_creation_password_too_short_formatted", error.minimumLength),
            )

            is ChangePasswordInputChecker.Error.NewPasswordTooSimple -> uiModel.copy(
                newPasswordError = Strings.get("account_creation_password_special_char"),
            )

            is ChangePasswordInputChecker.Error.NewPasswordMatchOldPassword -> uiModel.copy(
                newPasswordError = Strings.get("account_creation_passeword_shall_be_new"),
            )

            is ChangePasswordInputChecker.Error.RepeatNewPasswordDontMatch -> uiModel.copy(
                repeatNewPasswordError = Strings.get("prompt_passwords_dont_match"),
            )

            is ChangePasswordInputChecker.Error.TermsNotAccepted -> uiModel
        }
    }

    fun getUiModelWithError(
        uiModel: ChangePasswordUiModel,
        error: ChangePasswordInteractor.Response,
    ): ChangePasswordUiModel {
        // Only the three known rejections map to a field; any other response falls to else and
        // returns the model unchanged.
        return when (error) {
            ChangePasswordInteractor.Response.WrongCurrentPassword -> uiModel.copy(
                oldPasswordError = Strings.get("error_incorrect_password"),
            )

            ChangePasswordInteractor.Response.InvalidNewPassword -> uiModel.copy(
                newPasswordError = Strings.get("error_invalid_password"),
            )

            ChangePasswordInteractor.Response.ReusedPassword -> uiModel.copy(
                newPasswordError = Strings.get("prompt_reused_password"),
            )

            else -> uiModel
        }
    }

    /**
     * Only the description of the mapped error is kept for the dialog.
     */
    fun getDialogError(error: M360Error): String {
        return errorUiModelMapper.mapError(error).errorDescription
    }
}
