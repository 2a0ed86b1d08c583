/*
 * Declares reading a group's active features, with a failure coming back as the Either's second
 * value.
 */
package com.m360.mobile.platform.core

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

/**
 * A field missing from the JSON decodes as false.
 */
@Serializable
data class GroupActiveFeatures(val pathsEnrollmentPlugin: Boolean = false)

interface PlatformRepository {
    suspend fun getGroupActiveFeatures(groupId: Id<Group>): Either<GroupActiveFeatures, Throwable>
}
