package com.m360.mobile.database.offline

import com.m360.mobile.database.M360Database
import com.m360.mobile.offline.data.database.OfflineContentDao

/**
 * The OfflineContentDao over the app's SQLite database.
 */
class SqlDelightOfflineContentDao(private val database: M360Database) : OfflineContentDao
