package com.m360.mobile.database.scorm

import com.m360.mobile.database.M360Database
import com.m360.mobile.scorm.data.ScormAttemptDao

/**
 * The ScormAttemptDao over the app's SQLite database.
 */
class SqlDelightScormAttemptDao(private val database: M360Database) : ScormAttemptDao
