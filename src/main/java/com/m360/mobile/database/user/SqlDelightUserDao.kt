package com.m360.mobile.database.user

import com.m360.mobile.database.M360Database
import com.m360.mobile.user.data.UserDao

/**
 * The UserDao over the app's SQLite database.
 */
class SqlDelightUserDao(private val database: M360Database) : UserDao
