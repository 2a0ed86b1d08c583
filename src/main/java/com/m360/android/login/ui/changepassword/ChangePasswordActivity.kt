/*
 * Hosts the change-password screen: the presenter comes from Koin with a coroutine scope and is
 * started, its uiModel drives the Compose content, and its navigation events are collected into
 * navigate. External navigations go to AndroidExternalNavigator, and a home navigation opens the
 * Feed tab.
 */
package com.m360.android.login.ui.changepassword

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.util.navigator.AndroidExternalNavigator
import com.m360.android.util.presenterInViewModel
import com.m360.mobile.home.navigation.HomeNavigation
import com.m360.mobile.login.ui.changepassword.ChangePasswordPresenter
import com.m360.mobile.util.navigation.ExternalNavigation
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.Navigation
import com.m360.mobile.util.navigation.homeIntentQualifier
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.parametersOf

/**
 * The signed-in user changes the password, agreeing to the terms of use.
 */
class ChangePasswordActivity : AppCompatActivity() {

    /**
     * The three lambdas build the presenter from the Koin scope with the given coroutine scope,
     * call start, then collect navigation.
     */
    val presenter: ChangePasswordPresenter by presenterInViewModel(
        { scope -> getKoinScope().get<ChangePasswordPresenter> { parametersOf(scope) } },
        { start() },
        { navigation.collect { navigate(it) } },
    )

    private val externalNavigator = AndroidExternalNavigator(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            M360Theme {
                ChangePasswordActivityOnCreateContent(this, presenter.uiModel.collectAsState())()
            }
        }
    }

    private fun navigate(navigation: Navigation) {
        when (navigation) {
            is ExternalNavigation -> externalNavigator.navigate(navigation)
            is HomeNavigation -> {
                // Unlike LoginFlowController, no task flags are added, so this activity stays
                // below home in the task.
                startActivity(getKoin().get<Intent>(homeIntentQualifier) { parametersOf(HomeTab.Feed) })
                // When going back is allowed, the activity is kept, so Back from home returns to
                // this screen.
                if (!navigation.canBackToChangePassword) finish()
            }
        }
    }
}
