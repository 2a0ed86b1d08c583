package com.m360.mobile.database.classroom

import com.m360.mobile.classroom.data.database.ClassroomDao
import com.m360.mobile.database.M360Database

/**
 * The ClassroomDao over the app's SQLite database.
 */
class SqlDelightClassroomDao(private val database: M360Database) : ClassroomDao
