package com.m360.mobile.account.core.entity

/**
 * How users of a company may log in.
 */
data class LoginDetails(
    val ssoDescriptors: List<SsoDescriptor> = emptyList(),
    val isMagicLinkAvailable: Boolean = false,
) {
    data class SsoDescriptor(val name: String, val url: String, val isMixed: Boolean)

    /**
     * customAppDefaults holds no SSO descriptors and no magic link.
     */
    companion object {
        /**
         * What a custom app offers when its company's details can't be fetched.
         */
        val customAppDefaults = LoginDetails()
    }
}
