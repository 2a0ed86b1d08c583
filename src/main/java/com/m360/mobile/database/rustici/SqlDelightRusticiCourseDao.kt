/*
 * Reads and writes Rustici courses in the database. Every call goes through query, which moves the
 * work to Dispatchers.IO and returns either the result or the caught exception as an Either. The
 * two mappers convert between RusticiCourse and DbRusticiCourse: ids become raw strings and back,
 * and version is an Int in the entity but a Long in the row.
 */
package com.m360.mobile.database.rustici

import com.m360.mobile.database.M360Database
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Id
import com.m360.mobile.util.Success
import com.m360.mobile.util.toId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The RusticiDao over the app's SQLite database.
 */
class SqlDelightRusticiCourseDao(private val database: M360Database) : RusticiDao {
    /**
     * A getter, so database is read again at each use.
     */
    private val queries get() = database.dbRusticiCourseQueries

    override suspend fun getAllCourses() = query { queries.getAllCourses().executeAsList().map { it.mapToCourse() } }

    override suspend fun getCourses(courseId: Id<RusticiCourse>) =
        query { queries.getAll(courseId.raw).executeAsList().map { it.mapToCourse() } }

    /**
     * A missing row throws NoSuchElementException, which query turns into a Failure rather than a
     * null result.
     */
    override suspend fun getCourse(courseId: Id<RusticiCourse>, userId: Id<User>) = query {
        // The generated query takes the user id first and the course id second, the reverse of
        // this method's parameters.
        queries.get(userId.raw, courseId.raw).executeAsOneOrNull()?.mapToCourse()
            ?: throw NoSuchElementException("No Rustici course ${courseId.raw} for user ${userId.raw}")
    }

    override suspend fun saveCourse(course: RusticiCourse) = query { queries.insert(course.mapToDbRusticiCourse()) }

    /**
     * The delete query also takes the user id before the course id.
     */
    override suspend fun deleteCourse(courseId: Id<RusticiCourse>, userId: Id<User>) =
        query { queries.delete(userId.raw, courseId.raw) }

    /**
     * Only Exception subclasses are caught; an Error thrown by block escapes to the caller.
     */
    private suspend fun <T> query(block: () -> T): Either<T, Throwable> = withContext(Dispatchers.IO) {
        try {
            Success(block())
        } catch (e: Exception) {
            Failure(e)
        }
    }
}

/**
 * version.toInt() keeps only the low 32 bits, so a stored Long above Int.MAX_VALUE comes back
 * wrapped.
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
 * A null attemptId stays null; the other ids become their raw strings.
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
