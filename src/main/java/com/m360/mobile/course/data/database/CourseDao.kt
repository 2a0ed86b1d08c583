/*
 * Reads a kept course by id, or null when none is kept, and saves courses.
 */
package com.m360.mobile.course.data.database

import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Id

interface CourseDao {
    fun getCourse(id: Id<Course>): Course?
    fun saveCourse(course: Course)
}
