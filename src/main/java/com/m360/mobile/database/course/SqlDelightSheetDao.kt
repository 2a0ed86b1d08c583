package com.m360.mobile.database.course

import com.m360.mobile.course.data.database.SheetDao
import com.m360.mobile.database.M360Database
import com.m360.mobile.util.LocaleRepository

/**
 * The SheetDao over the app's SQLite database.
 */
class SqlDelightSheetDao(private val database: M360Database, private val localeRepository: LocaleRepository) : SheetDao
