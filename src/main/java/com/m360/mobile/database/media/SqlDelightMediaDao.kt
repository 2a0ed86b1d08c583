package com.m360.mobile.database.media

import com.m360.mobile.database.M360Database
import com.m360.mobile.media.data.MediaDao

/**
 * The MediaDao over the app's SQLite database.
 */
class SqlDelightMediaDao(private val database: M360Database) : MediaDao
