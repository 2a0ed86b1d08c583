/*
 * Hosts the account creation preview, which takes its parameter from AccountCreationProvider and
 * wraps AccountCreationPreviewContent in the login theme and a Surface.
 */
package com.m360.android.login.ui.accountcreation

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewParameter
import com.m360.android.login.ui.M360LoginTheme
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel

/**
 * Shared base model; each variant object copies it and changes a single field.
 */
internal val defaultModel = AccountCreationUiModel()

@Composable
fun AccountCreationPreview(
    @PreviewParameter(AccountCreationProvider::class) param: PreviewParams.Data<AccountCreationUiModel>,
) {
    M360LoginTheme {
        Surface {
            AccountCreationPreviewContent(param)
        }
    }
}
