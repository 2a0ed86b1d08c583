/*
 * Supplies a preview model that differs from the shared default only by a password error message.
 */
package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.ui.Strings

internal object AccountCreationPasswordErrorPreview : PreviewParams.Data<AccountCreationUiModel> {
    /**
     * Uses Strings.format with one integer argument, where the other error previews use
     * Strings.get.
     */
    @Composable
    override fun value() = defaultModel.copy(passwordError = Strings.format("account_creation_password_too_short_formatted", 42))
}
