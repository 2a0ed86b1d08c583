/*
 * Calls the account API to change the password and sorts the answer into four outcomes. Success
 * maps straight to Success. Three API error ids map to outcomes the caller can show to the user.
 * Any other error is reported and wrapped in Failure.
 */
package com.m360.mobile.account.core.interactor

import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiErrorException

/**
 * Changes the signed-in user's password.
 */
class ChangePasswordInteractor(private val accountApi: AccountApi) {

    data class Request(val oldPassword: String, val newPassword: String, val companyId: String?)

    sealed class Response {
        data object Success : Response()
        data object WrongCurrentPassword : Response()
        data object InvalidNewPassword : Response()
        data object ReusedPassword : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * Only an M360Error.ApiRequest whose cause is an ApiErrorException carries an error id. For
     * example, an id of "reused_password" yields ReusedPassword with no report. A network error
     * has no id, so it falls to the else branch and is reported.
     */
    suspend fun changePassword(request: Request): Response =
        accountApi.changePassword(request.oldPassword, request.newPassword, request.companyId).fold(
            { Response.Success },
            { error ->
                when (((error as? M360Error.ApiRequest)?.cause as? ApiErrorException)?.error?.id) {
                    "wrong_password" -> Response.WrongCurrentPassword
                    "invalid_password" -> Response.InvalidNewPassword
                    "reused_password" -> Response.ReusedPassword
                    else -> Response.Failure(error.toM360Error().also { it.report() })
                }
            },
        )
}
