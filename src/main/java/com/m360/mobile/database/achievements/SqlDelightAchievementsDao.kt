package com.m360.mobile.database.achievements

import com.m360.mobile.achievements.data.database.AchievementsDao
import com.m360.mobile.database.M360Database

/**
 * The AchievementsDao over the app's SQLite database.
 */
class SqlDelightAchievementsDao(private val database: M360Database) : AchievementsDao
