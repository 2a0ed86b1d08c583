package com.m360.mobile.database.course

import com.m360.mobile.course.data.database.CourseDao
import com.m360.mobile.database.M360Database
import com.m360.mobile.util.LocaleRepository

/**
 * The CourseDao over the app's SQLite database.
 */
class SqlDelightCourseDao(private val database: M360Database, private val localeRepository: LocaleRepository) : CourseDao
