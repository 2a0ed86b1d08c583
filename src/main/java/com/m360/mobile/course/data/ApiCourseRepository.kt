package com.m360.mobile.course.data

import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.data.database.CourseDao
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlin.time.Duration

/**
 * The courses as the API serves them, each answer kept on the device: an answer of the API is fresh
 * enough for any freshness.
 */
class ApiCourseRepository(private val client: HttpClient, private val courseDao: CourseDao) : CourseRepository {

    /**
     * The course is kept only after a successful fetch and decode; a failed call leaves the kept
     * copy as it was.
     */
    override suspend fun getCourse(id: Id<Course>, freshness: Duration): Either<Course, Throwable> =
        apiCall { client.get("courses/${id.raw}").body<Course>().also { courseDao.saveCourse(it) } }

    /**
     * Never calls the API; when no course is kept this gives a Failure holding
     * NoSuchElementException.
     */
    override suspend fun getCachedCourse(id: Id<Course>): Either<Course, Throwable> =
        courseDao.getCourse(id)?.let { Success(it) } ?: Failure(NoSuchElementException("No course ${id.raw} kept"))
}
