/*
 * Draws the account creation form and its previews, and holds the controller that leaves sign-in
 * for home. The form keeps the names, password and terms box in saveable local state, takes only
 * errors, loading and alerts from AccountCreationUiModel, and hands an AccountCreationInput to
 * onCguChecked when the button is pressed. LoginFlowController resolves the home Intent from Koin
 * with the Feed tab.
 */
package com.m360.android.login.ui.accountcreation

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.m360.android.login.databinding.PartialAuthLogoBinding
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.account.core.entity.AccountCreationInput
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.homeIntentQualifier
import com.m360.mobile.util.ui.Strings
import com.m360.android.util.ui.ErrorAlert
import com.m360.android.util.ui.FormTextField
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

@Composable
fun AccountCreationView(
    uiModel: AccountCreationUiModel,
    onCguChecked: (AccountCreationInput) -> Unit,
    onUrlClicked: (String) -> Unit,
    onBackClicked: () -> Unit,
    onSsoRedirectionConfirmed: () -> Unit,
) {
    // rememberSaveable keeps the typed values across configuration changes; the model never
    // receives them until submit.
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var isCguChecked by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        IconButton(onClick = onBackClicked, modifier = Modifier.testTag("back")) {
            Icon(Icons.Filled.ArrowBack, contentDescription = Strings["action_back"])
        }
        // The XML logo layout is inflated once, in the factory, and hosted as a View.
        AndroidView(
            factory = { PartialAuthLogoBinding.inflate(LayoutInflater.from(it)).root },
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // Each field shows the local value and the model's error for it; edits only update local
        // state.
        FormTextField("account_creation_first_name", firstName, uiModel.firstNameError) { firstName = it }
        FormTextField("account_creation_last_name", lastName, uiModel.lastNameError) { lastName = it }
        FormTextField("account_creation_password", password, uiModel.passwordError, isPassword = true) { password = it }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = isCguChecked, onCheckedChange = { isCguChecked = it }, modifier = Modifier.testTag("cgu"))
            Text(Strings["account_creation_terms"])
        }
        // onUrlClicked receives the value of this string key as the URL.
        TextButton(onClick = { onUrlClicked(Strings["account_creation_cookie_policy_ios_link"]) }) {
            Text(Strings["account_creation_cookie_policy_ios_link_title"])
        }
        if (uiModel.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        // Enabled only when the box is checked and nothing is loading: checked and loading gives
        // disabled, checked and not loading gives enabled. The box itself is not part of the
        // input.
        Button(
            onClick = { onCguChecked(AccountCreationInput(firstName, lastName, password)) },
            enabled = isCguChecked && !uiModel.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(Strings["account_creation_create"])
        }
    }

    // Called after the Column, so it is not laid out inside the scrolling form.
    ErrorAlert(uiModel.alertError, uiModel)
    if (uiModel.isSsoRedirectionAlertDisplayed) {
        // onDismissRequest does nothing, so tapping outside or pressing Back leaves the dialog up.
        // Only the OK button reaches onSsoRedirectionConfirmed, and the dialog stays while the
        // model keeps isSsoRedirectionAlertDisplayed true.
        AlertDialog(
            onDismissRequest = {},
            text = { Text(Strings["account_creation_sso_required"]) },
            confirmButton = { TextButton(onClick = onSsoRedirectionConfirmed) { Text(Strings["action_ok"]) } },
        )
    }
}

@Composable
fun AccountCreationPreviewContent(param: PreviewParams.Data<AccountCreationUiModel>) {
    // Passes no-op callbacks, so the preview only shows the given model.
    AccountCreationView(param.value(), {}, {}, {}, {})
}

/**
 * The account creation previews: the default model, then one variant per field.
 */
class AccountCreationProvider : PreviewParams<AccountCreationUiModel>(
    AccountCreationDefaultPreview,
    AccountCreationLoadingPreview,
    AccountCreationAlertErrorPreview,
    AccountCreationFirstNameErrorPreview,
    AccountCreationLastNameErrorPreview,
    AccountCreationPasswordErrorPreview,
    AccountCreationSsoRedirectionPreview,
)

internal object AccountCreationDefaultPreview : PreviewParams.Data<AccountCreationUiModel> {
    @Composable
    override fun value() = defaultModel
}

/**
 * Leaves the sign-in flow for the main screen, as a new task.
 */
class LoginFlowController(private val koin: Koin) {

    fun routeToMain(activity: Activity) {
        // Built by appModule's home Intent factory, with HomeTab.Feed as its parameter.
        val homeIntent = koin.get<Intent>(homeIntentQualifier) { parametersOf(HomeTab.Feed) }
        // NEW_TASK with CLEAR_TASK empties the task first, so Back from home does not return to
        // sign-in.
        activity.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
