/*
 * Fetches a launch URL for an attempt from the online repository and wraps it as Success. Any
 * error is converted to an M360Error, reported, and returned as Failure.
 */
package com.m360.mobile.rustici.core.interactor

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.rustici.data.OnlineRusticiRepository
import com.m360.mobile.util.Id
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.error.report

class GetLaunchLinkInteractor(
    private val rusticiRepository: OnlineRusticiRepository,
) {
    suspend fun execute(request: Request): Response {
        // The repository receives the raw form of the attempt id. On error, the converted
        // M360Error is passed to report before the Failure is returned.
        return rusticiRepository.getCourseLaunchLink(request.attemptId.raw).map { link ->
            Response.Success(link)
        }.fold(
            ifFirst = { response ->
                response
            },
            ifSecond = { throwable ->
                val error = throwable.toM360Error()
                report(error)
                Response.Failure(error)
            },
        )
    }

    data class Request(
        val attemptId: Id<Attempt>,
    )

    sealed class Response {
        data class Success(val url: String) : Response()

        data class Failure(val error: M360Error) : Response()
    }
}
