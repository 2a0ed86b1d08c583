/*
 * One stored course row for a user, with nullable configuration, runtime XML and attempt id.
 */
package com.m360.mobile.database.rustici

data class DbRusticiCourse(
    val courseId: String,
    val mediaId: String,
    val registrationId: String,
    val userId: String,
    val version: Long,
    val configuration: String?,
    val runtimeXml: String?,
    val attemptId: String?,
)
