/*
 * Screen state that defaults to idle and error-free; a null error string means that field has no
 * error.
 */
package com.m360.mobile.login.ui.accountcreation.model

data class AccountCreationUiModel(
    val firstNameError: String? = null,
    val lastNameError: String? = null,
    val passwordError: String? = null,
    val alertError: String? = null,
    val isLoading: Boolean = false,
    val isSsoRedirectionAlertDisplayed: Boolean = false,
)
