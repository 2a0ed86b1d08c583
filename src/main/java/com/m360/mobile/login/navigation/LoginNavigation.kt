package com.m360.mobile.login.navigation

import com.m360.mobile.util.navigation.Navigation

/**
 * Destinations the login screens ask a LoginNavigator to open.
 */
sealed class LoginNavigation : Navigation() {
    /** Sign in at the identity provider's [url]. */
    data class Sso(val url: String) : LoginNavigation()

    /** The password of [login] must be changed before going on. */
    data class RefreshPassword(val login: String) : LoginNavigation()

    /** Ask for a new password for [login]. */
    data class ChangeForgottenPassword(val login: String) : LoginNavigation()
}

interface LoginNavigator {
    fun navigate(loginNavigation: LoginNavigation)
}
