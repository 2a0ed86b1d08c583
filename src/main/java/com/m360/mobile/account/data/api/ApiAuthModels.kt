/*
 * Serializable request and response bodies of the authentication API, plus the mapping of an API
 * SSO description to the Sso entity.
 */
package com.m360.mobile.account.data.api

import com.m360.mobile.account.core.entity.LoginDetails
import com.m360.mobile.account.core.entity.Sso
import kotlinx.serialization.Serializable

@Serializable
internal data class ApiAuthenticationBody(
    val email: String,
    val password: String,
    val companyId: String,
    val keepMeLoggedIn: Boolean,
)

@Serializable
data class ApiTokenResponse(
    val token: String,
    val refreshToken: String?,
)

@Serializable
internal data class ApiMagicLinkAuthenticationBody(val token: String)

@Serializable
internal data class ApiTriggerMagicLinkEmailBody(val email: String, val lang: String)

@Serializable
data class ApiSso(
    val type: String? = null,
    val identityProviderUrl: String? = null,
    val isMixed: Boolean = false,
)

/**
 * Null for an SSO of an unknown type or without a provider url.
 */
fun ApiSso.toSso(): Sso? {
    /**
     * Matches the type text against the enum names ignoring case, so "saml" or "Saml" both give
     * SAML. A null or unknown type returns null at once.
     */
    val ssoType = Sso.Type.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: return null
    /**
     * A missing provider url also returns null, so no Sso is built from a partial description.
     */
    return Sso(type = ssoType, identityProviderUrl = identityProviderUrl ?: return null, isMixed = isMixed)
}

@Serializable
data class ApiLoginDetails(
    val ssoDescriptors: List<ApiSsoDescriptor> = emptyList(),
    val isMagicLinkAvailable: Boolean = false,
) {
    @Serializable
    data class ApiSsoDescriptor(val name: String, val url: String, val isMixed: Boolean = false)
}
