package com.m360.mobile.database.attempt

import com.m360.mobile.attempt.data.database.AttemptOptionsDao
import com.m360.mobile.database.M360Database

/**
 * The AttemptOptionsDao over the app's SQLite database.
 */
class SqlDelightOptionsDao(private val database: M360Database) : AttemptOptionsDao
