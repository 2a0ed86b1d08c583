/*
 * Kotlinx-serializable body with one pw string, keyed by the property name pw when encoded.
 */
package com.m360.mobile.account.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiChangeForgottenPasswordBody(
    val pw: String,
)
