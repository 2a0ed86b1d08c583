package com.m360.mobile.account.core.entity

/**
 * A single sign-on a user can log in with; [isMixed] when password login stays possible beside it.
 */
data class Sso(
    val type: Type,
    val identityProviderUrl: String,
    val isMixed: Boolean,
) {
    /**
     * NONE is a type of its own; ApiSso.toSso matches these names ignoring case.
     */
    enum class Type { SAML, OAUTH, NONE }
}
