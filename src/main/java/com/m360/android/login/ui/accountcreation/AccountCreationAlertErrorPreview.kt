package com.m360.android.login.ui.accountcreation

import androidx.compose.runtime.Composable
import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.accountcreation.model.AccountCreationUiModel
import com.m360.mobile.util.ui.Strings

/**
 * Preview variant with an alert error set. The message is resolved through Strings inside a
 * composable call.
 */
internal object AccountCreationAlertErrorPreview : PreviewParams.Data<AccountCreationUiModel> {
    /**
     * value is composable because Strings is read during composition.
     */
    @Composable
    override fun value() = defaultModel.copy(alertError = Strings.get("error_should_give_explicit_consent"))
}
