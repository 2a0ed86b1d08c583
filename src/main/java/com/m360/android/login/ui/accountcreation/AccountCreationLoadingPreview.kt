/*
 * Supplies a preview model that matches the shared default except that the loading flag is on.
 */
package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel

internal object AccountCreationLoadingPreview : PreviewParams.Data<AccountCreationUiModel> {
    @Composable
    override fun value() = defaultModel.copy(isLoading = true)
}
