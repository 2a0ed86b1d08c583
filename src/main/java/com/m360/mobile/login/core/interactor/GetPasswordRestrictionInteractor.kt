/*
 * Loads the company through CompanyApi, optionally with a token, and answers whether it has
 * password restrictions. An API failure whose underlying ApiErrorException reports a token error
 * becomes InvalidToken. Every other failure is rethrown inside a try block and caught back as a
 * Failure value. That failure is then converted to an M360Error and reported.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.company.data.api.ApiCompany
import com.m360.mobile.company.data.api.CompanyApi
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiErrorException

class GetPasswordRestrictionInteractor(
    private val companyApi: CompanyApi
) {

    /**
     * Without a request, the token passed to getCompany is null.
     */
    suspend fun execute(request: TokenRequest? = null): Response {
        val result = companyApi.getCompany(token = request?.token)
            .map { company: ApiCompany -> Response.Success(company.passwordRestrictions) }
        // A token error coming from the API is turned into InvalidToken, any other error stays a failure
        val recovered: Either<Response, Throwable> = when (result) {
            is Either.First -> Success(result.value)
            is Either.Second -> {
                val error = result.value
                // Each non-token branch throws the original error only so that the catch below can
                // turn it back into a Failure value.
                try {
                    if (error is M360Error.ApiRequest) {
                        // A missing cause, or a cause that is not an ApiErrorException, counts as
                        // a non-token error. isTokenError() must return exactly true, so a null
                        // error also falls through to the rethrow.
                        val errorException = error.cause as? ApiErrorException ?: throw error
                        if (errorException.error?.isTokenError() == true) {
                            Success<Response>(Response.InvalidToken)
                        } else {
                            throw error
                        }
                    } else {
                        throw error
                    }
                } catch (e: Throwable) {
                    Failure(e)
                }
            }
        }
        // Only non-token failures reach this fallback, so InvalidToken is returned without being
        // reported.
        return recovered.getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }
    }

    sealed class Response {
        data class Success(val hasPasswordRestriction: Boolean) : Response()
        data object InvalidToken : Response()
        data class Failure(val error: M360Error): Response()
    }

    data class TokenRequest(val token: String)
}
