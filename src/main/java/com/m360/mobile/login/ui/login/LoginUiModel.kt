/*
 * Holds the state of the new login screen as an immutable value; its defaults give the start step
 * with only the password login shown.
 */
package com.m360.mobile.login.ui.login

import com.m360.mobile.account.core.entity.LoginDetails

data class LoginUiModel(
    val state: State = State.START,
    val companyId: String? = null,
    val ssos: List<LoginDetails.SsoDescriptor> = emptyList(),
    val isSelfRegistrationVisible: Boolean = false,
    val isPasswordLoginVisible: Boolean = true,
    val isMagicLinkLoginAvailable: Boolean = false,
    val isOffline: Boolean = false,
    val isLoading: Boolean = false,
) {
    enum class State { START, LOGIN_PASSWORD, MAGIC_LINK, SSO }

    companion object {
        /**
         * Only companyId differs from the defaults.
         */
        fun default(companyId: String?) = LoginUiModel(companyId = companyId)
    }
}
