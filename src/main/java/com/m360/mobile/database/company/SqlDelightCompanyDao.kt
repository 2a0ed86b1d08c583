package com.m360.mobile.database.company

import com.m360.mobile.company.data.CompanyDao
import com.m360.mobile.database.M360Database

/**
 * The CompanyDao over the app's SQLite database.
 */
class SqlDelightCompanyDao(private val database: M360Database) : CompanyDao
