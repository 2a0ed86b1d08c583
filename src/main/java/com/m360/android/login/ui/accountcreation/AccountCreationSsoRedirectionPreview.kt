package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel

/**
 * Preview variant showing the SSO redirection alert; all other fields stay at their defaults.
 */
internal object AccountCreationSsoRedirectionPreview : PreviewParams.Data<AccountCreationUiModel> {
    /**
     * The dialog has no dismiss action, so only its OK button can close it.
     */
    @Composable
    override fun value() = defaultModel.copy(isSsoRedirectionAlertDisplayed = true)
}
