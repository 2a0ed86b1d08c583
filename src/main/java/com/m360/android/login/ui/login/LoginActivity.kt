/*
 * Builds a Compose sign-in screen that renders the presenter's UI model and sends taps and input
 * back to the presenter. The presenter is obtained through presenterInViewModel from three blocks:
 * one builds it from the Koin scope, one starts it, and one routes its navigation events.
 * Navigation events reach navigate, which either opens home and finishes or passes the event to
 * LoginNavigator. LoginView picks the form to show from the model's state and SSO flag, and shows
 * any error message under it.
 */
package com.m360.android.login.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.m360.android.login.ui.M360LoginTheme
import com.m360.android.util.presenterInViewModel
import com.m360.android.util.ui.FormTextField
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.home.navigation.HomeNavigation
import com.m360.mobile.login.config.LoginConfig
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.login.navigation.LoginNavigator
import com.m360.mobile.login.ui.old.OLD_LoginPresenter
import com.m360.mobile.login.ui.old.OLD_LoginUiModel
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.homeIntentQualifier
import com.m360.mobile.util.ui.Strings
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * The sign-in screen: with a password, a token or an SSO.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * The first block passes the given scope to Koin as a parameter of OLD_LoginPresenter. The
     * second block starts the presenter with the company id, which is optional and may be absent
     * from the config.
     */
    private val presenter: OLD_LoginPresenter by presenterInViewModel(
        { scope -> getKoinScope().get<OLD_LoginPresenter> { parametersOf(scope) } },
        { start(get<ConfigRepository>().getOptionalConfigValue(LoginConfig.companyId)) },
        {
            registerNetworkChecker()
            // The try/finally pairs each register with an unregister. The checker is therefore
            // removed however the collection stops, including when the coroutine is cancelled.
            try {
                // collect suspends until the flow ends or the coroutine is cancelled, and it hands
                // each event to navigate in order.
                navigation.collect { navigate(it) }
            } finally {
                unregisterNetworkChecker()
            }
        },
    )

    private val loginNavigator: LoginNavigator by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            M360LoginTheme {
                // collectAsState recomposes LoginView each time the presenter emits a new model.
                val uiModel by presenter.uiModel.collectAsState()
                LoginView(uiModel, presenter)
            }
        }
    }

    /**
     * Only HomeNavigation and LoginNavigation are handled; the when ignores an event of any other
     * type.
     */
    private fun navigate(navigation: Any) {
        when (navigation) {
            is HomeNavigation -> {
                // The home intent comes from Koin under homeIntentQualifier and always opens on
                // the Feed tab.
                val home = getKoin().get<Intent>(homeIntentQualifier) { parametersOf(HomeTab.Feed) }
                // NEW_TASK together with CLEAR_TASK starts home in a fresh task, so Back cannot
                // return to the sign-in screen or the screens beneath it.
                if (navigation.clearBacktrack) home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(home)
                // finish removes this screen even when clearBacktrack is false and the flags are
                // not added.
                finish()
            }
            is LoginNavigation -> loginNavigator.navigate(navigation)
        }
    }
}

@Composable
private fun LoginView(uiModel: OLD_LoginUiModel, presenter: OLD_LoginPresenter) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The back arrow is shown in every state except START, and also in START while the SSO
        // list is shown.
        if (uiModel.state != OLD_LoginUiModel.State.START || uiModel.showSelectSso) {
            IconButton(onClick = presenter::onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = Strings["action_back"]) }
        }
        when {
            // The SSO list is checked first and so wins over the state. For example, state START
            // with showSelectSso true shows the list, not the start buttons.
            uiModel.showSelectSso -> uiModel.ssos.forEach { sso ->
                TextButton(onClick = { presenter.onSsoSelected(sso.url) }) { Text(sso.url) }
            }
            uiModel.state == OLD_LoginUiModel.State.START -> {
                // The password button depends on isPasswordLoginVisible, while the SSO button
                // below it is always shown in START.
                if (uiModel.isPasswordLoginVisible) {
                    Button(onClick = presenter::onContinueWithLoginPassword, modifier = Modifier.fillMaxWidth()) {
                        Text(Strings["login_with_password"])
                    }
                }
                Button(onClick = presenter::onContinueWithSso, modifier = Modifier.fillMaxWidth()) { Text(Strings["login_with_sso"]) }
            }
            uiModel.state == OLD_LoginUiModel.State.LOGIN_PASSWORD -> {
                FormTextField("login_login", uiModel.login, null, onValueChange = presenter::onLoginInputChanged)
                FormTextField("login_password", uiModel.password, null, isPassword = true, onValueChange = presenter::onPasswordInputChanged)
                // The button is disabled while isLoggingIn is true, so a second tap cannot submit
                // again during a login.
                Button(onClick = presenter::onLoginWithPassword, enabled = !uiModel.isLoggingIn, modifier = Modifier.fillMaxWidth()) {
                    Text(Strings["login_continue"])
                }
                TextButton(onClick = presenter::onForgotPassword) { Text(Strings["login_forgot_password"]) }
            }
            else -> {
                // Any state other than START and LOGIN_PASSWORD gets only the login field, and its
                // submission goes through onLoginForSsoEntered.
                FormTextField("login_login", uiModel.login, null, onValueChange = presenter::onLoginInputChanged)
                Button(onClick = presenter::onLoginForSsoEntered, modifier = Modifier.fillMaxWidth()) { Text(Strings["login_continue"]) }
            }
        }
        uiModel.errorMessage?.let { Text(it, color = Color.Red) }
    }
}
