package com.m360.mobile.database.account

import com.m360.mobile.account.data.AccountUserDao
import com.m360.mobile.database.M360Database

/**
 * The AccountUserDao over the app's SQLite database.
 */
class SqlDelightAccountUserDao(private val database: M360Database) : AccountUserDao
