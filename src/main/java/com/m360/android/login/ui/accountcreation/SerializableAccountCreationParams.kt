/*
 * Carries the five account creation fields as a Serializable value and rebuilds an
 * AccountCreationParams from them on demand.
 */
package com.m360.android.login.ui.accountcreation

import com.m360.mobile.account.core.entity.AccountCreationParams
import java.io.Serializable

/**
 * A [Serializable] counterpart of [AccountCreationParams].
 */
internal data class SerializableAccountCreationParams(
    val signToken: String,
    val lang: String?,
    val mail: String,
    val company: String,
    val toDeactivateAt: String?,
) : Serializable {
    /**
     * Copies each field by name, so a null lang or toDeactivateAt stays null.
     */
    fun toAccountCreationParams(): AccountCreationParams = AccountCreationParams(
        signToken = signToken,
        lang = lang,
        mail = mail,
        company = company,
        toDeactivateAt = toDeactivateAt,
    )
}
