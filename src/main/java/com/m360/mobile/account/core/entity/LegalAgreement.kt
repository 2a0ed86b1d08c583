package com.m360.mobile.account.core.entity

/**
 * A legal text the user agrees to.
 */
sealed class LegalAgreement {
    /**
     * AccountApi sends this as type "mobileTermsOfUse" with this url.
     */
    data class MobileTermsOfUse(val termsOfUseUrl: String) : LegalAgreement()
}
