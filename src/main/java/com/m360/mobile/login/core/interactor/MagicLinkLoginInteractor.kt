/*
 * Exchanges a magic-link token for API tokens, then authenticates with them and turns every
 * outcome into a Response. The login call's result is mapped into ApiTokens and flatMapped into
 * TokenAuthenticator. Errors that match none of the three listed codes are converted to M360Error
 * and reported before being wrapped in Failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.login.core.helper.TokenAuthenticator
import com.m360.mobile.util.Either
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.recoverBusinessError
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.mapApiToBusinessErrors

internal class MagicLinkLoginInteractor(
    private val tokenAuthenticator: TokenAuthenticator,
    private val authApi: AuthApi,
) {

    sealed class Response {
        object Success : Response()
        object BadToken : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * The authenticator runs only when the magic-link call succeeds; a failure there skips it and
     * goes through the same error handling.
     */
    suspend fun execute(magicToken: String): Response {
        val apiTokens =
            authApi.loginWithMagicLink(magicToken).map { token ->
                ApiTokens(accessToken = token.token, refreshToken = token.refreshToken)
            }
        // Expired or invalid magic links end up as BadToken instead of a reported failure
        return apiTokens.flatMap { tokens -> loginWithTokens(tokens) }
            .mapApiToBusinessErrors(EXPIRED_TOKEN, EXPIRED_TOKEN_LINKED, INVALID_TOKEN)
            .recoverBusinessError(
                EXPIRED_TOKEN to Response.BadToken,
                EXPIRED_TOKEN_LINKED to Response.BadToken,
                INVALID_TOKEN to Response.BadToken,
            )
            .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }
    }

    private suspend fun loginWithTokens(tokens: ApiTokens): Either<Response, Throwable> =
        tokenAuthenticator.authenticate(tokens).map { Response.Success }

    /**
     * Error codes are matched against the API failure; a code must appear in both
     * mapApiToBusinessErrors and recoverBusinessError to become BadToken rather than a reported
     * Failure.
     */
    private companion object {
        const val EXPIRED_TOKEN = "expired_token"
        const val EXPIRED_TOKEN_LINKED = "expired_token_linked_with_user_session"
        const val INVALID_TOKEN = "invalid_token"
    }
}
