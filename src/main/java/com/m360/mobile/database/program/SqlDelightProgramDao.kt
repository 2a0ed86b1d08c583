package com.m360.mobile.database.program

import com.m360.mobile.database.M360Database
import com.m360.mobile.program.data.database.ProgramDao

/**
 * The ProgramDao over the app's SQLite database.
 */
class SqlDelightProgramDao(private val database: M360Database) : ProgramDao
