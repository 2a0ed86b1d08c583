/*
 * Turns input-checker errors and server errors into localized text for the account-creation model.
 * getUiModel builds a fresh model in which each field gets text only when a matching error is in
 * the list. getError maps each server error to one string key.
 */
package com.m360.mobile.login.ui.accountcreation.presenter

import com.m360.mobile.login.core.interactor.CreateAccountInputChecker
import com.m360.mobile.login.core.interactor.CreateAccountInteractor
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.ui.Strings

class AccountCreationUiModelMapper {

    fun getUiModel(
        errors: List<CreateAccountInputChecker.Error>
    ): AccountCreationUiModel {
        return AccountCreationUiModel(
            firstNameError = getFirstNameError(errors),
            lastNameError = getLastNameError(errors),
            passwordError = getPasswordError(errors)
        )
    }

    /**
     * First and last name share the same empty-field text, and only presence in the list matters,
     * so duplicate entries change nothing.
     */
    private fun getFirstNameError(errors: List<CreateAccountInputChecker.Error>): String? {
        return if (CreateAccountInputChecker.Error.FirstNameEmpty in errors) {
            Strings.get("account_creation_empty_field")
        } else {
            null
        }
    }

    private fun getLastNameError(errors: List<CreateAccountInputChecker.Error>): String? {
        return if (CreateAccountInputChecker.Error.LastNameEmpty in errors) {
            Strings.get("account_creation_empty_field")
        } else {
            null
        }
    }

    /**
     * When both password errors are present, the too-simple text wins and the length text is
     * dropped. Among several PasswordTooShort entries, only the first one's minimum length is
     * shown, so minimumLength 8 yields the formatted string filled with 8.
     */
    private fun getPasswordError(errors: List<CreateAccountInputChecker.Error>): String? {
        val passwordTooShortError = errors.filterIsInstance<CreateAccountInputChecker.Error.PasswordTooShort>()
            .firstOrNull()

        return when {
            CreateAccountInputChecker.Error.PasswordTooSimple in errors ->
                Strings.get("account_creation_password_special_char")

            passwordTooShortError != null ->
                Strings.format(
                    "account_creation_password_too_short_formatted",
                    passwordTooShortError.minimumLength
                )

            else -> null
        }
    }

    fun getError(error: CreateAccountInteractor.Error): String {
        // The when has no else branch, so a new value in the error type will not compile until it
        // gets a key here.
        val key = when (error) {
            CreateAccountInteractor.Error.USER_ALREADY_EXISTS -> "account_creation_users_already_exists"
            // Reuses the special-character text that the local too-simple check also shows.
            CreateAccountInteractor.Error.INVALID_PASSWORD -> "account_creation_password_special_char"
            CreateAccountInteractor.Error.INVITATION_NO_LONGER_VALID -> "account_creation_invitation_no_longer_valid"
            CreateAccountInteractor.Error.NETWORK -> "alert_no_connection"
            CreateAccountInteractor.Error.UNKNOWN -> "error_occurred"
        }
        return Strings.get(key)
    }
}
