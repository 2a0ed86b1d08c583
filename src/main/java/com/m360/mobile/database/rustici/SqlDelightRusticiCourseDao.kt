package com.m360.mobile.database.rustici

import com.m360.mobile.database.M360Database
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Id
import com.m360.mobile.util.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The RusticiDao over the app's SQLite database.
 */
class SqlDelightRusticiCourseDao(private val database: M360Database) : RusticiDao {
    private val queries get() = database.dbRusticiCourseQueries

    override suspend fun getAllCourses() = query { queries.getAllCourses().executeAsList().map { it.mapToCourse() } }

    override suspend fun getCourses(courseId: Id<RusticiCourse>) =
        query { queries.getAll(courseId.raw).executeAsList().map { it.mapToCourse() } }

    override suspend fun getCourse(courseId: Id<RusticiCourse>, userId: Id<User>) = query {
        queries.get(userId.raw, courseId.raw).executeAsOneOrNull()?.mapToCourse()
            ?: throw NoSuchElementException("No Rustici course ${courseId.raw} for user ${userId.raw}")
    }

    override suspend fun saveCourse(course: RusticiCourse) = query { queries.insert(course.mapToDbRusticiCourse()) }

    override suspend fun deleteCourse(courseId: Id<RusticiCourse>, userId: Id<User>) =
        query { queries.delete(userId.raw, courseId.raw) }

    private suspend fun <T> query(block: () -> T): Either<T, Throwable> = withContext(Dispatchers.IO) {
        try {
            Success(block())
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
