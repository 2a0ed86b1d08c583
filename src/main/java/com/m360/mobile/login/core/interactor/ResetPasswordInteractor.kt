/*
 * Checks an email address locally and, if it is valid, asks AuthApi to send a password reset,
 * turning any API error into UNKNOWN.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.util.getOrDefault
import com.m360.mobile.util.isEmailValid

internal class ResetPasswordInteractor(
    private val authApi: AuthApi,
) {

    enum class Error {
        INVALID_MAIL,
        UNKNOWN,
    }

    sealed class Response {
        object Success : Response()
        data class Failure(val error: Error) : Response()
    }

    suspend fun execute(mail: String): Response {
        // An invalid address returns before any network call is made.
        if (!isEmailValid(mail)) return Response.Failure(Error.INVALID_MAIL)

        return authApi.resetPassword(mail)
            .map { Response.Success }
            .getOrDefault(Response.Failure(Error.UNKNOWN))
    }
}
