package com.m360.mobile.home.navigation

import com.m360.mobile.util.navigation.Navigation

/**
 * Open home; [clearBacktrack] drops the screens behind it, [canBackToChangePassword] keeps the
 * password change reachable with back.
 */
data class HomeNavigation(
    val clearBacktrack: Boolean = false,
    val canBackToChangePassword: Boolean = false,
) : Navigation()
