package com.m360.mobile.database.course

import com.m360.mobile.course.data.database.CorrectionDao
import com.m360.mobile.database.M360Database

/**
 * The CorrectionDao over the app's SQLite database.
 */
class SqlDelightCorrectionDao(private val database: M360Database) : CorrectionDao
