package com.m360.mobile.account.core.entity

/**
 * What the invitation link gives for an account creation.
 */
data class AccountCreationParams(
    val signToken: String,
    val lang: String?,
    val mail: String,
    val company: String,
    val toDeactivateAt: String?,
)

/**
 * What the user types in to create the account.
 */
data class AccountCreationInput(
    val firstName: String,
    val lastName: String,
    val password: String,
)
