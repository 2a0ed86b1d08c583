package com.m360.mobile.account.core.entity

import com.m360.mobile.util.Id

/**
 * The signed-in user.
 */
data class AccountUser(
    val id: Id<AccountUser>,
    val hasDefaultPassword: Boolean,
    val isFromSso: Boolean,
)
