/*
 * Asks AuthApi to send a magic-link email and turns the outcome into a Response. A successful call
 * becomes Success. HTTP 400 and 404 statuses are first converted to business error ids, and those
 * ids are then recovered as InvalidEmail and NoMagicLink. Any error left over is converted,
 * reported and wrapped in Failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.recoverBusinessError
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.mapApiStatusCodeToBusinessErrors
import io.ktor.http.HttpStatusCode

class TriggerMagicLinkEmailInteractor(private val authApi: AuthApi) {
    sealed class Response {
        object Success : Response()
        object InvalidEmail : Response()
        object NoMagicLink : Response()
        data class Failure(val error: M360Error) : Response()
    }

    suspend fun execute(email: String, lang: String): Response {
        return authApi.triggerMagicLinkEmail(email, lang)
            .map { Response.Success }
            .mapApiStatusCodeToBusinessErrors(
                HttpStatusCode.BadRequest.value to ERROR_ID_INVALID_EMAIL,
                HttpStatusCode.NotFound.value to ERROR_ID_NO_MAGIC_LINK,
            )
            .recoverBusinessError(
                ERROR_ID_INVALID_EMAIL to Response.InvalidEmail,
                ERROR_ID_NO_MAGIC_LINK to Response.NoMagicLink,
            )
            .valueOrElse { error ->
                val m360Error = error.toM360Error()
                // Only errors that neither status mapping nor recovery handled get this far, so
                // expected outcomes such as a bad email are never reported.
                report(m360Error)
                Response.Failure(error = m360Error)
            }
    }

    companion object {
        /**
         * Each id links a status code in mapApiStatusCodeToBusinessErrors to a Response in
         * recoverBusinessError, so both calls must use the same constant.
         */
        private const val ERROR_ID_INVALID_EMAIL = "wrong_password"
        private const val ERROR_ID_NO_MAGIC_LINK = "Cannot connect on migrated company infra"
    }
}
