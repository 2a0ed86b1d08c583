package com.m360.mobile.database.blocklist

import com.m360.mobile.database.M360Database
import com.m360.mobile.feed.data.BlockListDao

/**
 * The BlockListDao over the app's SQLite database.
 */
class SqlDelightBlockListDao(private val database: M360Database) : BlockListDao
