package com.m360.mobile.course.core.boundary

import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import kotlin.time.Duration

interface CourseRepository {
    /**
     * freshness defaults to zero, so by default only a fresh fetch will do.
     */
    suspend fun getCourse(id: Id<Course>, freshness: Duration = Duration.ZERO): Either<Course, Throwable>

    /**
     * The course as the device kept it from its last fetch.
     */
    suspend fun getCachedCourse(id: Id<Course>): Either<Course, Throwable>
}
