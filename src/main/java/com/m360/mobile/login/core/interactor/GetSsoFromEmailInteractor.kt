/*
 * Looks up the SSO options linked to an email through AuthApi and sorts the answer into a
 * response. Items that toSso maps to null are dropped, and NONE types are filtered out. An empty
 * remainder means NoSsoAssociated. The business error ids unknown_login and resigned_company are
 * recovered as NoSsoAssociated and ResignedCompany, and any other error is reported and returned
 * as Failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.Sso
import com.m360.mobile.account.data.api.ApiSso
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.account.data.api.toSso
import com.m360.mobile.util.Either
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.recoverBusinessError
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.mapApiToBusinessErrors

class GetSsoFromEmailInteractor(private val authApi: AuthApi) {
    /**
     * Example: a reply holding only two SSOs of type NONE leaves an empty list, so the result is
     * NoSsoAssociated rather than a Success with no entries.
     */
    suspend fun execute(email: String?): Response = getSsos(email)
        .map { ssos ->
            ssos.filter { it.type != Sso.Type.NONE }
                .takeIf { it.isNotEmpty() }
                ?.let { Response.Success(it) }
                ?: Response.NoSsoAssociated
        }
        .recoverBusinessError(
            ERROR_ID_UNKNOWN_LOGIN to Response.NoSsoAssociated,
            ERROR_ID_RESIGNED_COMPANY to Response.ResignedCompany
        )
        .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }

    /**
     * A null email is sent as an empty string. The two ids given to mapApiToBusinessErrors here
     * are the same ones recoverBusinessError matches in execute.
     */
    private suspend fun getSsos(email: String?): Either<List<Sso>, Throwable> = authApi
        .getSsos(email = email.orEmpty())
        .mapApiToBusinessErrors(ERROR_ID_UNKNOWN_LOGIN, ERROR_ID_RESIGNED_COMPANY)
        .map { it.mapNotNull(ApiSso::toSso) }

    sealed class Response {
        data class Success(val ssos: List<Sso>) : Response()
        data object ResignedCompany : Response()
        data object NoSsoAssociated : Response()
        data class Failure(val error: M360Error) : Response()
    }

    companion object {
        private const val ERROR_ID_UNKNOWN_LOGIN = "unknown_login"
        private const val ERROR_ID_RESIGNED_COMPANY = "resigned_company"
    }
}
