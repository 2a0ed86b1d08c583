/*
 * Serializable user; names absent from the JSON decode as null.
 */
package com.m360.mobile.user.core.entity

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

@Serializable
data class User(val id: Id<User>, val firstName: String? = null, val name: String? = null)
