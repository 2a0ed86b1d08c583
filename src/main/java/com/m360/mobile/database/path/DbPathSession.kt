/*
 * One stored session row for a path: seventeen fields in the same order PathSessionQueries selects
 * and binds them, with nullable fields matching columns read or written as NULL.
 */
package com.m360.mobile.database.path

data class DbPathSession(
    val pathId: String,
    val id: String,
    val groupId: String,
    val runningStatus: String,
    val startDate: Long,
    val endDate: Long?,
    val defaultLang: String,
    val sourceLang: String,
    val syncedAt: Long,
    val registrationRequest: String?,
    val hasPendingRegistrationRequest: Boolean,
    val hasDeclinedRegistrationRequest: Boolean,
    val isEnrolled: Boolean,
    val isInCatalog: Boolean,
    val isMostRelevant: Boolean,
    val remainingSeats: Long?,
    val currentLang: String?,
)
