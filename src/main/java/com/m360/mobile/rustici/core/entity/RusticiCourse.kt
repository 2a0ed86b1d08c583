/*
 * Immutable record tying a course to its media, registration and user, with a version and nullable
 * saved configuration, runtime XML and attempt.
 */
package com.m360.mobile.rustici.core.entity

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id

data class RusticiCourse(
    val courseId: Id<RusticiCourse>,
    val mediaId: String,
    val registrationId: String,
    val userId: Id<User>,
    val version: Int,
    val configuration: String?,
    val runtimeXml: String?,
    val attemptId: Id<Attempt>?,
)
