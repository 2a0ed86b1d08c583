package com.m360.mobile.database.group

import com.m360.mobile.database.M360Database
import com.m360.mobile.group.data.GroupDao

/**
 * The GroupDao over the app's SQLite database.
 */
class SqlDelightGroupDao(private val database: M360Database) : GroupDao
