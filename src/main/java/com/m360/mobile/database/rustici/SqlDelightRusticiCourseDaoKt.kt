package com.m360.mobile.database.rustici

import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.util.toId

/**
 * Stored ids become typed ids and the stored Long version narrows to Int; a null attemptId stays
 * null.
 */
internal fun DbRusticiCourse.mapToCourse(): RusticiCourse {
    return RusticiCourse(
        courseId = courseId.toId(),
        mediaId = mediaId,
        registrationId = registrationId,
        userId = userId.toId(),
        version = version.toInt(),
        configuration = configuration,
        runtimeXml = runtimeXml,
        attemptId = attemptId?.toId()
    )
}

/**
 * Inverse of mapToCourse: typed ids are unwrapped with raw and version widens to Long, so a round
 * trip keeps every field.
 */
internal fun RusticiCourse.mapToDbRusticiCourse(): DbRusticiCourse {
    return DbRusticiCourse(
        courseId = courseId.raw,
        mediaId = mediaId,
        registrationId = registrationId,
        userId = userId.raw,
        version = version.toLong(),
        configuration = configuration,
        runtimeXml = runtimeXml,
        attemptId = attemptId?.raw
    )
}
