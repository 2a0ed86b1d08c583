package com.m360.mobile.company.core.entity

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

/**
 * The signed-in user's company; [forceSso] when its users must log in through SSO.
 */
@Serializable
data class Company(
    val id: Id<Company>,
    val forceSso: Boolean,
)
