package com.m360.mobile.login.core.helper

/**
 * The password rule: a minimum length, and with the company's password restriction a longer one
 * and at least one character that is neither a letter nor a digit.
 */
object PasswordRule {
    const val MINIMUM_LENGTH = 6
    const val RESTRICTED_MINIMUM_LENGTH = 8

    fun minimumLength(isPasswordRestriction: Boolean) =
        if (isPasswordRestriction) RESTRICTED_MINIMUM_LENGTH else MINIMUM_LENGTH

    fun isTooShort(password: String, isPasswordRestriction: Boolean) =
        password.length < minimumLength(isPasswordRestriction)

    /**
     * Example: with the restriction "password1" is too simple and "pass-word" is not. An empty
     * password also counts as too simple, and accented letters count as letters.
     */
    fun isTooSimple(password: String, isPasswordRestriction: Boolean) =
        isPasswordRestriction && password.all { it.isLetterOrDigit() }
}
