package com.m360.mobile.attempt.core.entity

import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Id

/**
 * Where a course is attempted.
 */
sealed class AttemptContext {
    /**
     * Only Free carries a course id; CourseContextRepository starts from it.
     */
    data class Free(val courseId: Id<Course>) : AttemptContext()
    data object Challenge : AttemptContext()
    data object Program : AttemptContext()
    data object Path : AttemptContext()
}

/**
 * The context a course is attempted in; [pathContext] when that is a path.
 */
data class CourseContext(val attemptContext: AttemptContext, val pathContext: PathContext?) {
    /**
     * Set only for a Path context, and only when the API gives linear.
     */
    data class PathContext(val linear: Boolean)
}
