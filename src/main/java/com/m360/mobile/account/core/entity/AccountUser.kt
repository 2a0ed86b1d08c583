package com.m360.mobile.account.core.entity

import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id

/**
 * The signed-in user.
 */
data class AccountUser(
    val id: Id<User>,
    val hasDefaultPassword: Boolean,
    val isFromSso: Boolean,
    val companyId: String? = null,
)
