/*
 * Sends the push key through the account API and maps the outcome to a Response. A failure is
 * converted to M360Error and reported at error level before it is returned.
 */
package com.m360.mobile.pushnotifications.core.interactor

import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

/**
 * Gives the backend the push service's key of the signed-in user's app.
 */
class SendBatchApiKeyInteractor(private val accountApi: AccountApi) {

    data class Request(val apiKey: String)

    sealed class Response {
        data object Success : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * Throwables that are not already an M360Error become Unknown.
     */
    suspend fun execute(request: Request): Response = accountApi.sendBatchApiKey(request.apiKey)
        .map { Response.Success }
        .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }
}
