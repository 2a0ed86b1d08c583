/*
 * Maps the API's refresh status string to RefreshAttemptStatus.
 */
package com.m360.mobile.rustici.data

import com.m360.mobile.rustici.core.entity.RefreshAttemptStatus
import com.m360.mobile.rustici.data.api.ApiRefreshedCourse

/**
 * Matching is exact, so any other string, even "Completed", gives NOT_STARTED.
 */
fun mapToRefreshCourseStatus(course: ApiRefreshedCourse): RefreshAttemptStatus = when (course.status) {
    "completed" -> RefreshAttemptStatus.COMPLETED
    "in_progress" -> RefreshAttemptStatus.IN_PROGRESS
    else -> RefreshAttemptStatus.NOT_STARTED
}
