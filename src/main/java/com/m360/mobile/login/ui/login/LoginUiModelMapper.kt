/*
 * Builds the login screen's model from the values the screen has gathered.
 */
package com.m360.mobile.login.ui.login

import com.m360.mobile.account.core.entity.LoginDetails

class LoginUiModelMapper {
    /**
     * Leaves state at START and companyId at null, since neither is a parameter; every other field
     * comes straight from the arguments.
     */
    fun mapStart(
        ssos: List<LoginDetails.SsoDescriptor>,
        isSelfRegistrationVisible: Boolean,
        isPasswordLoginVisible: Boolean,
        isOffline: Boolean,
        isMagicLinkLoginAvailable: Boolean,
        isLoading: Boolean,
    ) = LoginUiModel(
        ssos = ssos,
        isSelfRegistrationVisible = isSelfRegistrationVisible,
        isPasswordLoginVisible = isPasswordLoginVisible,
        isOffline = isOffline,
        isMagicLinkLoginAvailable = isMagicLinkLoginAvailable,
        isLoading = isLoading,
    )
}
