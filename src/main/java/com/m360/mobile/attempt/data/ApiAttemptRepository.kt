/*
 * Fetches one attempt from the API and maps it to the Attempt entity.
 */
package com.m360.mobile.attempt.data

import com.m360.mobile.attempt.core.boundary.AttemptRepository
import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.attempt.data.api.ApiAttempt
import com.m360.mobile.util.Either
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.network.apiCall
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * The attempts as the API serves them; an unknown attempt (404) is none.
 */
class ApiAttemptRepository(private val client: HttpClient) : AttemptRepository {

    /**
     * activityId is sent as a query parameter only when given. A 404 error turns the whole result
     * into null. Other errors stay a Failure, and a success passes through unchanged.
     */
    override suspend fun getAttempt(attemptId: String, activityId: String?): Either<Attempt, Throwable>? = apiCall {
        client.get("attempts/$attemptId") { activityId?.let { parameter("activityId", it) } }.body<ApiAttempt>()
            .let { Attempt(it._id.toId(), it.trainingName) }
    }.takeUnless { (it.secondOrNull as? M360Error.ApiRequest)?.statusCode == 404 }
}
