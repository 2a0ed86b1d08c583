/*
 * Kotlinx-serializable response with a required token and a nullable refreshToken, declared public
 * rather than internal.
 */
package com.m360.mobile.account.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiCreateAccountResponse(
    val token: String,
    val refreshToken: String?,
)
