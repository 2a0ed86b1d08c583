package com.m360.mobile.company.core.entity

import com.m360.mobile.util.Id

/**
 * The signed-in user's company; [forceSso] when its users must log in through SSO.
 */
data class Company(
    val id: Id<Company>,
    val forceSso: Boolean,
)
