/*
 * Serializable group, identified only by its typed id.
 */
package com.m360.mobile.group.core.entity

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

@Serializable
data class Group(val id: Id<Group>)
