/*
 * Keeps Rustici data on the device. The player version is stored in the key-value settings under
 * one fixed key. Courses, with their configuration and runtime XML, are read, written and deleted
 * through the DAO, keyed by course id and user id.
 */
package com.m360.mobile.rustici.data

import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.Success
import com.m360.mobile.util.settings.Settings

class OfflineRusticiRepository(
    private val rusticiDao: RusticiDao,
    private val settings: Settings,
) {
    suspend fun getPlayerVersion() = Success(settings.readString(PLAYER_VERSION))

    fun savePlayerVersion(version: String): Either<Unit, Throwable> {
        settings.write(PLAYER_VERSION, version)
        return Success(Unit)
    }

    suspend fun getAllCourses() = rusticiDao.getAllCourses()

    suspend fun getCourses(courseId: Id<RusticiCourse>) = rusticiDao.getCourses(courseId)

    suspend fun getCourseConfiguration(userId: Id<User>, courseId: Id<RusticiCourse>) =
        rusticiDao.getCourse(courseId, userId).map { course -> course.configuration }

    suspend fun saveCourse(course: RusticiCourse) = rusticiDao.saveCourse(course)

    suspend fun saveCourseConfiguration(
        userId: Id<User>,
        courseId: Id<RusticiCourse>,
        configuration: String?,
        runtimeXml: String?
    ) =
        rusticiDao.getCourse(courseId, userId).flatMap {
            // A null configuration or runtime XML is stored as an empty string. The copy starts
            // from the cached row, so the course must already exist for this user, or the DAO
            // lookup result is returned instead.
            rusticiDao.saveCourse(it.copy(configuration = configuration ?: "", runtimeXml = runtimeXml ?: ""))
        }

    suspend fun deleteCourse(courseId: Id<RusticiCourse>, userId: Id<User>) =
        rusticiDao.deleteCourse(courseId, userId)

    companion object {
        // This key is shared by getPlayerVersion and savePlayerVersion, so both read and write the
        // same setting.
        const val PLAYER_VERSION = "player_version"
    }
}
