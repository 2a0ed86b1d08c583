/*
 * Closed set of exits from account creation: Home carries no data, while Sso carries the url to
 * open.
 */
package com.m360.mobile.login.ui.accountcreation.model

import com.m360.mobile.util.navigation.Navigation

sealed class AccountCreationNavigation : Navigation() {
    data object Home : AccountCreationNavigation()
    data class Sso(val url: String) : AccountCreationNavigation()
}
