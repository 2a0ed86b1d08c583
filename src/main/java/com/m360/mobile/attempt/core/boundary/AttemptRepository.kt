package com.m360.mobile.attempt.core.boundary

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.util.Either

/**
 * ApiAttemptRepository gives null when the API answers 404 for the attempt.
 */
interface AttemptRepository {
    /**
     * The attempt, or null when there is none.
     */
    suspend fun getAttempt(attemptId: String, activityId: String?): Either<Attempt, Throwable>?
}
