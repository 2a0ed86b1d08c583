/*
 * Immutable screen state for a password change: consent text, terms link, per-field and general
 * error messages, and a loading flag.
 */
package com.m360.mobile.login.ui.changepassword

data class ChangePasswordUiModel(
    val consentMessage: String? = null,
    val termsOfUseUrl: String = "",
    val oldPasswordError: String? = null,
    val newPasswordError: String? = null,
    val repeatNewPasswordError: String? = null,
    val consentError: String? = null,
    val error: String? = null,
    val isLoading: Boolean = false,
)
