/*
 * Supplies seven preview cases for the change-password screen: the base model, then copies that
 * change one field each, either loading or an error text looked up through Strings by key.
 */
package com.m360.android.login.ui.changepassword

import com.m360.android.util.ui.PreviewParams
import com.m360.mobile.login.ui.changepassword.ChangePasswordUiModel
import com.m360.mobile.util.ui.Strings

/**
 * Each case is a lambda, so its model is built only when that lambda is invoked.
 */
class ChangePasswordProvider : PreviewParams<ChangePasswordUiModel>(
    { defaultModel },
    {
        defaultModel.copy(isLoading = true)
    },
    {
        defaultModel.copy(consentError = Strings.get("error_should_give_explicit_consent"))
    },
    {
        defaultModel.copy(oldPasswordError = Strings.get("error_incorrect_password"))
    },
    {
        defaultModel.copy(newPasswordError = Strings.get("account_creation_password_special_char"))
    },
    {
        defaultModel.copy(repeatNewPasswordError = Strings.get("prompt_passwords_dont_match"))
    },
    {
        defaultModel.copy(error = Strings.get("error_maintenance_description"))
    },
)
