package com.m360.mobile.reactions.core.entity

import kotlinx.serialization.Serializable

/**
 * A reaction (a like) to the content [targetId] names.
 */
@Serializable
data class Reaction(val targetId: String? = null)
