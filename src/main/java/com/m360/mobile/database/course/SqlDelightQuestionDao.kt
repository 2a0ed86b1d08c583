package com.m360.mobile.database.course

import com.m360.mobile.course.data.database.QuestionDao
import com.m360.mobile.database.M360Database
import com.m360.mobile.util.LocaleRepository

/**
 * The QuestionDao over the app's SQLite database.
 */
class SqlDelightQuestionDao(private val database: M360Database, private val localeRepository: LocaleRepository) : QuestionDao
