package com.m360.mobile.database.scorm

import com.m360.mobile.database.M360Database
import com.m360.mobile.scorm.data.ScormAttemptTemplateDao

/**
 * The ScormAttemptTemplateDao over the app's SQLite database.
 */
class SqlDelightScormAttemptTemplateDao(private val database: M360Database) : ScormAttemptTemplateDao
