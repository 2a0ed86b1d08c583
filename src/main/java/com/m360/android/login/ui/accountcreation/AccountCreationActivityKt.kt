@file:JvmName("AccountCreationActivityKt")

package com.m360.android.login.ui.accountcreation

import com.m360.mobile.account.core.entity.AccountCreationParams

/**
 * Bridges the shared model to a Serializable type that can travel in an Intent extra; argument
 * order must match its constructor.
 */
internal fun AccountCreationParams.toSerializable(): SerializableAccountCreationParams =
    SerializableAccountCreationParams(signToken, lang, mail, company, toDeactivateAt)
