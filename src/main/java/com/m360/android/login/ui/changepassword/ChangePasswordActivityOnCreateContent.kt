/*
 * Renders the change-password view from the current model, sending password edits, link taps and
 * cookie-policy taps to the activity's presenter.
 */
package com.m360.android.login.ui.changepassword

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.m360.mobile.login.ui.changepassword.ChangePasswordUiModel

internal class ChangePasswordActivityOnCreateContent(
    private val activity: ChangePasswordActivity,
    private val uiModel: State<ChangePasswordUiModel>,
) {

    @Composable
    operator fun invoke() {

        // The presenter is read from the activity on each call.
        val presenter = activity.presenter

        // Reading uiModel.value here makes the view recompose when the state changes.
        ChangePasswordView(
            uiModel = uiModel.value,
            onPasswordChange = presenter::onPasswordsValidation,
            onLink = presenter::onLink,
            onCookiePolicy = presenter::onCookiePolicy
        )
    }

}
