package com.m360.android.login.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.m360.android.login.ui.changepassword.ChangePasswordActivity
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.login.navigation.LoginNavigator

/**
 * The app's sign-in navigation, from the application context: the SSO in the browser, a password
 * to refresh in the change-password screen.
 */
class AndroidLoginNavigator(private val context: Context) : LoginNavigator {

    /**
     * The context is the application's, not an activity's, so each start needs
     * FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
     */
    override fun navigate(loginNavigation: LoginNavigation) {
        when (loginNavigation) {
            is LoginNavigation.Sso -> context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(loginNavigation.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            is LoginNavigation.RefreshPassword -> context.startActivity(
                Intent(context, ChangePasswordActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            is LoginNavigation.ChangeForgottenPassword -> Unit
        }
    }
}
