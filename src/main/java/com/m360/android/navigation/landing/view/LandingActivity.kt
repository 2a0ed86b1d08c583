/*
 * Decides where the app goes at launch, inside a lifecycleScope coroutine. A link in the intent's
 * data is opened through DeepLink. A successful result is routed by navigate, while a failure is
 * reported and opens home. With no link, openStart picks home or the sign-in screen depending on
 * stored API tokens. In every case the activity finishes at the end of the coroutine.
 */
package com.m360.android.navigation.landing.view

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.m360.android.forum.navigation.ContextForumNavigator
import com.m360.android.login.navigation.ContextCreateAccountNavigator
import com.m360.android.login.ui.login.LoginActivity
import com.m360.mobile.deeplink.DeepLink
import com.m360.mobile.forum.navigation.ForumNavigation
import com.m360.mobile.login.navigation.CreateAccountNavigation
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.Navigation
import com.m360.mobile.util.navigation.homeIntentQualifier
import com.m360.mobile.util.network.AuthenticationDelegate
import dagger.android.support.DaggerAppCompatActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * The launcher: opens the link it was started with, else home when signed in or the sign-in
 * screen; then it finishes.
 */
class LandingActivity : DaggerAppCompatActivity() {

    private val deepLink: DeepLink by inject()
    private val authenticationDelegate: AuthenticationDelegate by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // A null dataString skips DeepLink entirely and leaves result null, which leads to
            // openStart.
            val result = intent.dataString?.let { deepLink.open(it) }
            result?.fold(::navigate) { error ->
                error.toM360Error().report()
                startActivity(homeIntent())
            } ?: openStart()
            // finish runs after whichever branch was taken, so the launcher does not stay in the
            // back stack.
            finish()
        }
    }

    /**
     * Any navigation other than create-account or forum falls back to openStart.
     */
    private fun navigate(navigation: Navigation) = when (navigation) {
        is CreateAccountNavigation -> ContextCreateAccountNavigator(this).navigate(navigation)
        is ForumNavigation -> ContextForumNavigator(this).navigate(navigation)
        else -> openStart()
    }

    /**
     * Non-null API tokens count as signed in and open home; otherwise the sign-in screen opens.
     */
    private fun openStart() =
        startActivity(if (authenticationDelegate.getApiTokens() != null) homeIntent() else Intent(this, LoginActivity::class.java))

    private fun homeIntent(): Intent = getKoin().get(homeIntentQualifier) { parametersOf(HomeTab.Feed) }
}
