/*
 * Serializable forum post: its typed id and its text.
 */
package com.m360.mobile.forum.core.entity

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

@Serializable
data class Post(val id: Id<Post>, val text: String)
