package com.m360.mobile.login.config

import com.m360.mobile.config.core.ConfigKey

object LoginConfig {
    /** The company a custom app is made for; blank for the generic app. */
    val companyId = ConfigKey("companyId", "") { it }
    /**
     * Any value other than "true", in any letter case, reads as false.
     */
    val isSelfRegistrationVisible = ConfigKey("isSelfRegistrationVisible", false, String::toBoolean)
    /**
     * Defaults to true, but a set value other than "true" hides password login.
     */
    val isPasswordLoginVisible = ConfigKey("isPasswordLoginVisible", true, String::toBoolean)
    /** The group whose SSOs the login screen offers; blank for none. */
    val ssoGroupId = ConfigKey("ssoGroupId", "") { it }
}
