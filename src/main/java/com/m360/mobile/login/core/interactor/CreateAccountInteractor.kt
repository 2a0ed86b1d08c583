/*
 * Creates an invitation's account through AuthApi.createAccount, turning the returned tokens into
 * ApiTokens. On failure, onFailure sorts the error. Network failures come first, then the known
 * API error ids and token errors. An sso_required error makes a second call, getLoginDetails, to
 * fetch the company's first SSO URL. Anything left over, including an SSO lookup that yields no
 * URL, is reported and becomes UNKNOWN.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.AccountCreationInput
import com.m360.mobile.account.core.entity.AccountCreationParams
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiErrorException
import com.m360.mobile.util.network.ApiTokens
import kotlinx.io.IOException

/**
 * Creates the account of an invitation and gives the new user's tokens.
 */
class CreateAccountInteractor(private val authApi: AuthApi) {

    data class Request(
        val firstName: String,
        val lastName: String,
        val password: String,
        val registerToken: String,
        val email: String,
        val lang: String?,
        val company: String,
        val toDeactivateAt: String?,
    )

    sealed class Result {
        data class Success(val tokens: ApiTokens) : Result()
        data class ForcedSSO(val url: String) : Result()
        data class Failure(val error: Error) : Result()
    }

    enum class Error { USER_ALREADY_EXISTS, INVALID_PASSWORD, INVITATION_NO_LONGER_VALID, NETWORK, UNKNOWN }

    /**
     * The request is split into the form input (names and password) and the invitation parameters
     * (token, language, email, company and deactivation).
     */
    suspend fun execute(request: Request): Result = authApi.createAccount(
        AccountCreationInput(request.firstName, request.lastName, request.password),
        AccountCreationParams(request.registerToken, request.lang, request.email, request.company, request.toDeactivateAt),
    ).fold(
        { Result.Success(ApiTokens(it.token, it.refreshToken)) },
        { error -> onFailure(error, request.company) },
    )

    private suspend fun onFailure(error: Throwable, company: String): Result {
        // Non-null only when the error is an M360Error.ApiRequest whose cause is an
        // ApiErrorException; otherwise only the network and unknown branches can match.
        val apiError = ((error as? M360Error.ApiRequest)?.cause as? ApiErrorException)?.error
        return when {
            // The network test comes first, so an IOException, directly or as the immediate cause,
            // wins over any API error id. Deeper causes are not examined.
            error is IOException || error.cause is IOException -> Result.Failure(Error.NETWORK)
            apiError?.id == USER_ALREADY_EXISTS -> Result.Failure(Error.USER_ALREADY_EXISTS)
            apiError?.id == INVALID_PASSWORD -> Result.Failure(Error.INVALID_PASSWORD)
            apiError?.isTokenError() == true -> Result.Failure(Error.INVITATION_NO_LONGER_VALID)
            // When getLoginDetails fails or returns no SSO descriptor, the URL is null and the
            // error goes to unknown, which reports it.
            apiError?.id == SSO_REQUIRED -> ssoUrl(company)?.let { Result.ForcedSSO(it) } ?: unknown(error)
            else -> unknown(error)
        }
    }

    /**
     * A failed lookup is swallowed here and yields null.
     */
    private suspend fun ssoUrl(company: String): String? =
        authApi.getLoginDetails(companyId = company).fold({ it.ssoDescriptors.firstOrNull()?.url }, { null })

    /**
     * Only errors reaching this path are reported; classified failures are returned without
     * reporting.
     */
    private fun unknown(error: Throwable): Result {
        error.toM360Error().report()
        return Result.Failure(Error.UNKNOWN)
    }

    private companion object {
        /**
         * These are compared with the id of the API error.
         */
        const val USER_ALREADY_EXISTS = "user_already_exists"
        const val INVALID_PASSWORD = "invalid_password"
        const val SSO_REQUIRED = "sso_required"
    }
}
