package com.m360.mobile.course.data

import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlin.time.Duration

/**
 * The courses as the API serves them: an answer of the API is fresh enough for any freshness.
 */
class ApiCourseRepository(private val client: HttpClient) : CourseRepository {

    override suspend fun getCourse(id: Id<Course>, freshness: Duration): Either<Course, Throwable> =
        apiCall { client.get("courses/${id.raw}").body<Course>() }
}
