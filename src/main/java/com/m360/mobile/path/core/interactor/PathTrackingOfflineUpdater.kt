package com.m360.mobile.path.core.interactor

import com.m360.mobile.path.core.entity.PathTracking
import com.m360.mobile.path.core.entity.PathTracking.StepTracking.Status
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.util.getOrDefault

/**
 * Lays the progress made offline on this device over a path tracking: a step not started whose
 * attempt has a Rustici runtime state saved here is in progress.
 */
class PathTrackingOfflineUpdater(private val rusticiDao: RusticiDao) {

    /**
     * Only steps still NotStarted are moved to InProgress; a step already further along is kept as
     * it is, so this never lowers progress.
     */
    suspend fun update(tracking: PathTracking): PathTracking {
        // A failed read of the stored courses counts as no offline progress, and the tracking
        // comes back unchanged.
        val startedAttempts = rusticiDao.getAllCourses().getOrDefault(emptyList())
            .filter { !it.runtimeXml.isNullOrEmpty() }
            .mapNotNull { it.attemptId?.raw }
            .toSet()
        return tracking.copy(stepTrackings = tracking.stepTrackings.map { stepTracking ->
            if (stepTracking.status == Status.NotStarted && stepTracking.attemptId in startedAttempts) {
                stepTracking.copy(status = Status.InProgress)
            } else {
                stepTracking
            }
        })
    }
}
