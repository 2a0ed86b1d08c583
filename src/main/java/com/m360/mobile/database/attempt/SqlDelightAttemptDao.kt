package com.m360.mobile.database.attempt

import com.m360.mobile.attempt.data.database.AttemptDao
import com.m360.mobile.database.M360Database

/**
 * The AttemptDao over the app's SQLite database.
 */
class SqlDelightAttemptDao(private val database: M360Database) : AttemptDao
