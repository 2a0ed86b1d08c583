/*
 * A classroom slot: its typed id with its start and end timestamps, serializable.
 */
package com.m360.mobile.classroom.core.entity

import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import kotlinx.serialization.Serializable

@Serializable
data class ClassroomSlot(val id: Id<ClassroomSlot>, val start: Timestamp, val end: Timestamp)
