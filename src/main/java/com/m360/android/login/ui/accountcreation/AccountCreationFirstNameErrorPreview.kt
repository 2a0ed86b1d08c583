package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.ui.Strings

/**
 * Preview variant with an error on the first name field, using the empty-field message.
 */
internal object AccountCreationFirstNameErrorPreview : PreviewParams.Data<AccountCreationUiModel> {
    /**
     * Only the first name field gets an error; the other fields keep defaultModel's.
     */
    @Composable
    override fun value() = defaultModel.copy(firstNameError = Strings.get("account_creation_empty_field"))
}
