/*
 * Row type of the DbCourse table, with the adapters for its list columns.
 */
package com.m360.mobile.database.course

import app.cash.sqldelight.ColumnAdapter

/**
 * Holds columns that Course lacks, such as durationUnit, externalContentLaunchUrl and the stats.
 * offlinedAt is nullable here, while Course requires it.
 */
data class DbCourse(
    val id: String,
    val companyId: String,
    val authorId: String?,
    val name: String,
    val description: String,
    val mainMediaId: String?,
    val elementIds: List<String>?,
    val externalContentPlatform: String?,
    val externalContentLaunchUrl: String?,
    val isScorm: Boolean,
    val isScormMobileFriendly: Boolean,
    val durationValue: Double?,
    val durationUnit: String?,
    val statsSuccess: Double?,
    val statsViews: Long?,
    val statsMedianTime: Double?,
    val skills: List<String>,
    val offlinedAt: Long?,
    val isSocialEnabled: Boolean,
    val canBeOffline: Boolean,
    val currentLanguage: String,
    val defaultLanguage: String,
    val availableTranslations: List<String>?,
    val syncedAt: Long,
    val type: String?,
) {
    /**
     * Each adapter converts a List<String> to the TEXT stored in its column and back.
     */
    class Adapter(
        val elementIdsAdapter: ColumnAdapter<List<String>, String>,
        val skillsAdapter: ColumnAdapter<List<String>, String>,
        val availableTranslationsAdapter: ColumnAdapter<List<String>, String>,
    )
}
