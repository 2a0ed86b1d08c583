/*
 * Draws the change-password form: three password fields, a terms box beside an HTML consent
 * message, the cookie policy button and a submit button. Typed values and the box live in saveable
 * local state; the model supplies only errors, the consent text and loading. onPasswordChange
 * receives all four values at submit.
 */
package com.m360.android.login.ui.changepassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import com.m360.mobile.login.core.helper.ChangePasswordUserInput
import com.m360.mobile.login.ui.changepassword.ChangePasswordUiModel
import com.m360.mobile.util.ui.Strings
import com.m360.android.util.ui.ErrorAlert
import com.m360.android.util.ui.FormTextField

@Composable
fun ChangePasswordView(
    uiModel: ChangePasswordUiModel,
    onPasswordChange: (ChangePasswordUserInput) -> Unit,
    onLink: (String) -> Unit,
    onCookiePolicy: () -> Unit,
) {
    var oldPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var repeatNewPassword by rememberSaveable { mutableStateOf("") }
    var isTermsAccepted by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FormTextField("change_password_old", oldPassword, uiModel.oldPasswordError, isPassword = true) { oldPassword = it }
        FormTextField("change_password_new", newPassword, uiModel.newPasswordError, isPassword = true) { newPassword = it }
        FormTextField("change_password_repeat", repeatNewPassword, uiModel.repeatNewPasswordError, isPassword = true) { repeatNewPassword = it }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = isTermsAccepted, onCheckedChange = { isTermsAccepted = it }, modifier = Modifier.testTag("terms"))
            // With no consent message, the box shows with no text beside it.
            uiModel.consentMessage?.let { message ->
                val linkListener = LinkInteractionListener { link -> (link as? LinkAnnotation.Url)?.let { onLink(it.url) } }
                // fromHtml turns the message's anchors into links that call the listener instead
                // of opening themselves.
                Text(AnnotatedString.fromHtml(message, linkInteractionListener = linkListener), modifier = Modifier.testTag("consent"))
            }
        }
        // Shown in red under the row whenever the model has a consent error.
        uiModel.consentError?.let { Text(it, color = Color.Red) }
        TextButton(onClick = onCookiePolicy, content = cookiePolicyLinkText)
        if (uiModel.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        // Only loading disables the button. An unchecked box is still sent, as false, inside the
        // input, whereas in account creation the box gates the button.
        Button(
            onClick = { onPasswordChange(ChangePasswordUserInput(oldPassword, newPassword, repeatNewPassword, isTermsAccepted)) },
            enabled = !uiModel.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(Strings["change_password_submit"])
        }
    }

    // Called after the Column, so it is not laid out inside the scrolling form.
    ErrorAlert(uiModel.error, uiModel)
}

// Content of the cookie policy text button.
internal val cookiePolicyLinkText: @Composable RowScope.() -> Unit = {
    Text(text = Strings.get("account_creation_cookie_policy_ios_link_title"))
}
