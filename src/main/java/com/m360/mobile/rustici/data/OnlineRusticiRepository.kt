/*
 * Gets Rustici data from the remote API and, for course configuration, updates the local DAO copy.
 * Most methods pass straight through to the API and reshape its responses with map.
 * getCourseConfiguration chains three steps: fetch the configuration, merge it into the user's
 * cached course, then save that course. If any step fails, its failure is returned instead of a
 * configuration.
 */
package com.m360.mobile.rustici.data

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.rustici.core.entity.RefreshAttemptStatus
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.api.RusticiApi
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Id
import com.m360.mobile.util.toId
import java.util.NoSuchElementException

class OnlineRusticiRepository(
    private val rusticiApi: RusticiApi,
    private val rusticiDao: RusticiDao,
) {
    suspend fun getPlayerVersion() = rusticiApi.getPlayerVersion()

    suspend fun createRegistration(attemptId: String) = rusticiApi.createRegistration(attemptId)

    suspend fun getCoursesVersion(
        courseIds: List<Id<RusticiCourse>>,
        language: String,
    ) = rusticiApi.getCoursesVersion(courseIds, language).map { response ->
        response.courses.map { course -> course._id.toId<RusticiCourse>() to course.version }
    }

    suspend fun getCourseLaunchLink(attemptId: String) = rusticiApi.getCourseLaunchLink(attemptId)

    suspend fun refreshAttempt(attemptId: String): Either<RefreshAttemptStatus, Throwable> =
        rusticiApi.refreshCourse(attemptId).map { course -> mapToRefreshCourseStatus(course) }

    suspend fun checkCourseCanBeOffline(courseId: Id<RusticiCourse>, language: String) =
        rusticiApi.checkCourseCanBeOffline(courseId, language).map { course -> course.canBeOffline }

    suspend fun getCourseConfiguration(
        attemptId: Id<Attempt>,
        userId: Id<User>,
        courseId: Id<RusticiCourse>,
        registrationId: String?,
    ): Either<String, Throwable> {
        // No course can be built without a registration id, so this fails before any network or
        // database call.
        if (registrationId == null) {
            return Failure(NoSuchElementException())
        }

        // The rebuilt course takes the fetched configuration and the given attempt, registration
        // and user ids. It keeps mediaId, version and runtimeXml from the cached row, so a missing
        // cached course fails the whole call even when the API fetch succeeded.
        return rusticiApi.getCourseConfiguration(attemptId).flatMap { configuration ->
            rusticiDao.getCourse(courseId, userId).map { cachedCourse ->
                RusticiCourse(
                    courseId = courseId,
                    mediaId = cachedCourse.mediaId,
                    registrationId = registrationId,
                    userId = userId,
                    version = cachedCourse.version,
                    configuration = configuration,
                    runtimeXml = cachedCourse.runtimeXml,
                    attemptId = attemptId,
                )
            }
        }.flatMap { newCourse ->
            rusticiDao.saveCourse(newCourse).map {
                // The saved configuration is returned only after the save succeeds, and null
                // becomes an empty string.
                newCourse.configuration.orEmpty()
            }
        }
    }

    suspend fun synchroniseCourseConfiguration(
        attemptId: Id<Attempt>,
        registrationId: String,
        configuration: String,
    ) = rusticiApi.synchroniseCourseConfiguration(
        attemptId = attemptId,
        registrationId = registrationId,
        configuration = configuration,
    )
}
