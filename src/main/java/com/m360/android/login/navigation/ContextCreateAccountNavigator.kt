/*
 * Converts a CreateAccountNavigation request into an AccountCreationParams value, then starts
 * AccountCreationActivity from the held Activity with an intent built by
 * AccountCreationActivity.newIntent.
 */
package com.m360.android.login.navigation

import android.app.Activity
import com.m360.android.login.ui.accountcreation.AccountCreationActivity
import com.m360.mobile.login.navigation.CreateAccountNavigation
import com.m360.mobile.login.navigation.CreateAccountNavigator
import com.m360.mobile.account.core.entity.AccountCreationParams

class ContextCreateAccountNavigator(
    private val context: Activity
) : CreateAccountNavigator {

    override fun navigate(createAccountNavigation: CreateAccountNavigation) {
        // Arguments are passed by position, so their order must match the AccountCreationParams
        // constructor: signToken, lang, mail, company, toDeactivateAt.
        val params = AccountCreationParams(
            createAccountNavigation.signToken,
            createAccountNavigation.lang,
            createAccountNavigation.mail,
            createAccountNavigation.company,
            createAccountNavigation.toDeactivateAt
        )
        val intent = AccountCreationActivity.newIntent(context, params)
        context.startActivity(intent)
    }
}
