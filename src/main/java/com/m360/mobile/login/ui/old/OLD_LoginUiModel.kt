/*
 * Holds the whole state of the legacy login screen, form text included, as one immutable value
 * that is changed with copy.
 */
package com.m360.mobile.login.ui.old

data class OLD_LoginUiModel(
    val state: State,
    val ssos: List<SsoUiModel>,
    val knownLogins: List<String>,
    val login: String,
    val password: String,
    val selfRegistrationVisible: Boolean,
    val isPasswordLoginVisible: Boolean,
    val isPrimaryButtonEnabled: Boolean,
    val isLoginFieldValid: Boolean,
    val isLoggingIn: Boolean,
    val isNetworkUnavailable: Boolean,
    val showSelectSso: Boolean,
    val errorMessage: String?,
) {
    enum class State { START, LOGIN_PASSWORD, SSO }

    /**
     * Only the url and the mixed flag of an Sso are kept.
     */
    data class SsoUiModel(val url: String, val isMixed: Boolean)

    companion object {
        /**
         * The starting state: an empty form with the primary button off, the password login shown,
         * the login field valid and no error.
         */
        val DEFAULT = OLD_LoginUiModel(
            state = State.START,
            ssos = emptyList(),
            knownLogins = emptyList(),
            login = "",
            password = "",
            selfRegistrationVisible = false,
            isPasswordLoginVisible = true,
            isPrimaryButtonEnabled = false,
            isLoginFieldValid = true,
            isLoggingIn = false,
            isNetworkUnavailable = false,
            showSelectSso = false,
            errorMessage = null,
        )
    }
}
