/*
 * Checks a password change form against PasswordRule and the form's own matching rules. It
 * collects every failed check instead of stopping at the first, so all errors can be shown at
 * once. The errors keep the order of the checks, and the result is Success only when none fail.
 */
package com.m360.mobile.login.core.helper

/**
 * What the user typed in to change the password.
 */
data class ChangePasswordUserInput(
    val oldPassword: String,
    val newPassword: String,
    val repeatNewPassword: String,
    val isTermsAccepted: Boolean,
)

/**
 * Checks the password change form before anything is sent.
 */
class ChangePasswordInputChecker {

    sealed class Result {
        data object Success : Result()
        data class Failure(val errors: List<Error>) : Result()
    }

    sealed class Error {
        data class OldPasswordTooShort(val minimumLength: Int) : Error()
        data object OldPasswordTooSimple : Error()
        data class NewPasswordTooShort(val minimumLength: Int) : Error()
        data object NewPasswordTooSimple : Error()
        data object NewPasswordMatchOldPassword : Error()
        data object RepeatNewPasswordDontMatch : Error()
        data object TermsNotAccepted : Error()
    }

    fun check(input: ChangePasswordUserInput, isPasswordRestriction: Boolean): Result {
        // Computed once and carried inside both too-short errors: 8 with the restriction, 6
        // without.
        val minimumLength = PasswordRule.minimumLength(isPasswordRestriction)
        val errors = buildList {
            if (PasswordRule.isTooShort(input.oldPassword, isPasswordRestriction)) add(Error.OldPasswordTooShort(minimumLength))
            // The old password goes through the same rule as the new one. With the restriction,
            // old "abcdefgh" and new "abcdefg!" (repeated the same, terms accepted) give only
            // OldPasswordTooSimple, because the new one has a non-alphanumeric character.
            if (PasswordRule.isTooSimple(input.oldPassword, isPasswordRestriction)) add(Error.OldPasswordTooSimple)
            if (PasswordRule.isTooShort(input.newPassword, isPasswordRestriction)) add(Error.NewPasswordTooShort(minimumLength))
            if (PasswordRule.isTooSimple(input.newPassword, isPasswordRestriction)) add(Error.NewPasswordTooSimple)
            // This and the checks after it run whatever the length checks found. Without the
            // restriction, old "abc", new "abc" and repeat "abcd" give OldPasswordTooShort(6),
            // NewPasswordTooShort(6), NewPasswordMatchOldPassword and RepeatNewPasswordDontMatch.
            if (input.newPassword == input.oldPassword) add(Error.NewPasswordMatchOldPassword)
            if (input.repeatNewPassword != input.newPassword) add(Error.RepeatNewPasswordDontMatch)
            if (!input.isTermsAccepted) add(Error.TermsNotAccepted)
        }
        return if (errors.isEmpty()) Result.Success else Result.Failure(errors)
    }
}
