package com.m360.mobile.database.path

import com.m360.mobile.database.M360Database
import com.m360.mobile.path.data.database.PathDao

/**
 * The PathDao over the app's SQLite database.
 */
class SqlDelightPathDao(private val database: M360Database) : PathDao
