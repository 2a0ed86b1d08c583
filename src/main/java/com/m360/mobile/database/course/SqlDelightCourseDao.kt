/*
 * Converts between the domain Course and the DbCourse row of the course table. getCourse reads one
 * row by raw id and rebuilds a Course, and saveCourse builds a DbCourse and hands it to the insert
 * query. Elements round-trip only as ids, so on read each one is rebuilt as a CourseElement from
 * its id and an empty string.
 */
package com.m360.mobile.database.course

import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.course.data.database.CourseDao
import com.m360.mobile.database.M360Database
import com.m360.mobile.util.Id
import com.m360.mobile.util.LocaleRepository
import com.m360.mobile.util.Timestamp
import com.m360.mobile.util.toId

/**
 * The CourseDao over the app's SQLite database; a course's elements are kept by id only.
 */
class SqlDelightCourseDao(private val database: M360Database, private val localeRepository: LocaleRepository) : CourseDao {

    /**
     * Null when no row has the id; a null offlinedAt becomes Timestamp(0), and null elementIds or
     * availableTranslations become empty lists.
     */
    override fun getCourse(id: Id<Course>): Course? = database.courseQueries.getCourse(id.raw).executeAsOneOrNull()?.let {
        Course(
            it.id.toId(), it.companyId.toId(), it.authorId?.toId(), it.name, it.description, it.mainMediaId,
            it.elementIds.orEmpty().map { elementId -> CourseElement(elementId.toId(), "") }, it.externalContentPlatform,
            it.isScorm, it.isScormMobileFriendly, it.durationValue, it.skills, Timestamp(it.offlinedAt ?: 0), it.isSocialEnabled,
            it.canBeOffline, it.currentLanguage, it.defaultLanguage, it.availableTranslations.orEmpty(), Timestamp(it.syncedAt), it.type,
        )
    }

    /**
     * DbCourse takes its values by position, so the argument order here must follow its
     * constructor, nulls included.
     */
    override fun saveCourse(course: Course) = database.courseQueries.insert(
        DbCourse(
            course.id.raw, course.companyId.raw, course.authorId?.raw, course.name, course.description, course.mainMediaId,
            course.elements.map { it.id.raw }, course.externalContentPlatform, null, course.isScorm, course.isScormMobileFriendly,
            course.durationValue, null, null, null, null, course.skills, course.offlinedAt.milliseconds, course.isSocialEnabled,
            course.canBeOffline, course.currentLanguage, course.defaultLanguage,
            course.availableTranslations, course.syncedAt.milliseconds, course.type,
        ),
    )
}
