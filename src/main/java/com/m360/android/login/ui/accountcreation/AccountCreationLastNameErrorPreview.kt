package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.ui.Strings

/**
 * Preview variant with the same empty-field message, placed on the last name field instead.
 */
internal object AccountCreationLastNameErrorPreview : PreviewParams.Data<AccountCreationUiModel> {
    /**
     * Read during composition, which is why value is composable.
     */
    @Composable
    override fun value() = defaultModel.copy(lastNameError = Strings.get("account_creation_empty_field"))
}
