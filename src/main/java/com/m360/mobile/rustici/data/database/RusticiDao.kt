package com.m360.mobile.rustici.data.database

import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

/**
 * The Rustici courses stored on the device, one per user and course.
 */
interface RusticiDao {
    /**
     * Every course stored, for all users alike.
     */
    suspend fun getAllCourses(): Either<List<RusticiCourse>, Throwable>

    /**
     * The course as stored for every user.
     */
    suspend fun getCourses(courseId: Id<RusticiCourse>): Either<List<RusticiCourse>, Throwable>

    /**
     * Fails with [NoSuchElementException] when the user has no such course stored.
     */
    suspend fun getCourse(courseId: Id<RusticiCourse>, userId: Id<User>): Either<RusticiCourse, Throwable>

    suspend fun saveCourse(course: RusticiCourse): Either<Unit, Throwable>

    /**
     * Removes only this user's copy; other users' copies of the same course stay stored.
     */
    suspend fun deleteCourse(courseId: Id<RusticiCourse>, userId: Id<User>): Either<Unit, Throwable>
}
