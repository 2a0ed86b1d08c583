/*
 * Carries the sign token, mail, company and the optional language and deactivation value to
 * whichever CreateAccountNavigator implementation receives it.
 */
package com.m360.mobile.login.navigation

import com.m360.mobile.util.navigation.Navigation

data class CreateAccountNavigation(
    val signToken: String,
    val lang: String?,
    val mail: String,
    val company: String,
    val toDeactivateAt: String?
) : Navigation()

interface CreateAccountNavigator {
    fun navigate(createAccountNavigation: CreateAccountNavigation)
}
