/*
 * Hosts the account creation screen. The launching intent must carry the params that newIntent
 * serialized. The activity reads them lazily and passes them to the presenter when the presenter
 * starts. The presenter's uiModel is collected into Compose and rendered by AccountCreationView.
 * Its navigation events are routed either to the SSO login navigator or to the main flow.
 */
package com.m360.android.login.ui.accountcreation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.util.navigator.AndroidExternalNavigator
import com.m360.android.util.presenterInViewModel
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.login.navigation.LoginNavigator
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationNavigation
import com.m360.mobile.account.core.entity.AccountCreationParams
import com.m360.mobile.login.ui.accountcreation.presenter.AccountCreationPresenter
import com.m360.mobile.util.navigation.ExternalNavigation
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class AccountCreationActivity : AppCompatActivity() {

    companion object Factory {

        /**
         * newIntent writes the params under this key and the params property reads them back with
         * it.
         */
        private const val PARAM_INTENT = "param_intent"

        fun newIntent(context: Context, accountCreationParams: AccountCreationParams): Intent {
            return Intent(context, AccountCreationActivity::class.java)
                .putExtra(PARAM_INTENT, accountCreationParams.toSerializable())
        }
    }

    /**
     * The first lambda resolves the presenter from the Koin scope with the given scope as a
     * parameter. The second starts the presenter with the intent params. The third collects the
     * presenter's navigation events into navigate.
     */
    private val presenter: AccountCreationPresenter by presenterInViewModel(
        { scope -> getKoinScope().get<AccountCreationPresenter> { parametersOf(scope) } },
        { start(params.toAccountCreationParams()) },
        { navigation.collect { navigate(it) } }
    )

    private val params: SerializableAccountCreationParams by lazy(LazyThreadSafetyMode.NONE) {
        // Throws IllegalStateException when the activity was launched by an intent that was not
        // built through newIntent.
        check(intent.hasExtra(Factory.PARAM_INTENT)) {
            "Extra ${Factory.PARAM_INTENT} is required"
        }
        @Suppress("DEPRECATION")
        intent.getSerializableExtra(Factory.PARAM_INTENT) as SerializableAccountCreationParams
    }

    private val externalNavigator = AndroidExternalNavigator(this)

    private val flowController: LoginFlowController by inject()
    private val loginNavigator: LoginNavigator by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            M360Theme {
                val uiModel by presenter.uiModel.collectAsState()
                AccountCreationView(
                    uiModel = uiModel,
                    onCguChecked = presenter::onConfirm,
                    onUrlClicked = { externalNavigator.navigate(ExternalNavigation.Url(it)) },
                    onBackClicked = ::finish,
                    onSsoRedirectionConfirmed = presenter::onSsoRedirectionConfirmed
                )
            }
        }
    }

    private fun navigate(navigation: AccountCreationNavigation) {
        when (navigation) {
            is AccountCreationNavigation.Sso -> loginNavigator.navigate(LoginNavigation.Sso(navigation.url))
            // Finishing after routing to the main flow removes this screen, so pressing back does
            // not return to it.
            AccountCreationNavigation.Home -> {
                flowController.routeToMain(this)
                finish()
            }
        }
    }
}

/**
 * Turns the params into the Serializable form that newIntent stores as an Intent extra. Fields are
 * copied by position.
 */
internal fun AccountCreationParams.toSerializable(): SerializableAccountCreationParams =
    SerializableAccountCreationParams(signToken, lang, mail, company, toDeactivateAt)
