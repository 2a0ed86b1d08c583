/*
 * Kotlinx-serializable body with three non-null strings: firstName, lastName and pw.
 */
package com.m360.mobile.account.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiCreateAccountBody(
    val firstName: String,
    val lastName: String,
    val pw: String,
)
