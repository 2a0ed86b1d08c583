/*
 * Runs a password sign-in. Without network it stops at once; otherwise AuthApi.authenticate yields
 * either tokens or an error. The tokens go to TokenLoginInteractor, whose outcome is mapped onto
 * this Response, and every outcome that is not a Failure records the login as known. Errors are
 * sorted by mapFailure into a conflict, a wrong password or a reported failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiErrorException
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.settings.Settings
import io.ktor.http.HttpStatusCode

/**
 * Signs in with a login and a password: the region that accepts them gives the tokens, which then
 * sign in as [TokenLoginInteractor] does.
 */
class LoginWithPasswordInteractor(
    private val authApi: AuthApi,
    private val tokenLoginInteractor: TokenLoginInteractor,
    private val settings: Settings,
) {
    sealed class Response {
        data object Success : Response()
        data object RefreshPassword : Response()
        data object WrongPassword : Response()
        /** Offline, and nothing of the app is kept on the device to work without the network. */
        data object NoOfflineData : Response()
        /** Several regions accepted the login. */
        data object LoginConflict : Response()
        data class Failure(val error: M360Error) : Response()
    }

    suspend fun execute(login: String, password: String, companyId: String?, isNetworkAvailable: Boolean): Response {
        // Checked before any request, so an offline attempt never reaches the API.
        if (!isNetworkAvailable) return Response.NoOfflineData
        // A null companyId is sent as an empty string.
        return authApi.authenticate(login, password, companyId.orEmpty()).fold(
            ifFirst = { tokens ->
                when (val response = tokenLoginInteractor.execute(TokenLoginInteractor.Request(ApiTokens(tokens.token, tokens.refreshToken)))) {
                    TokenLoginInteractor.Response.Success -> Response.Success
                    // Signed in, but the password must be changed; the login is still recorded as
                    // known here.
                    TokenLoginInteractor.Response.SuccessNeedsUpdatePassword -> Response.RefreshPassword
                    is TokenLoginInteractor.Response.Failure -> Response.Failure(response.error)
                }.also { if (it !is Response.Failure) GetKnownLoginsInteractor.addKnownLogin(settings, login) }
            },
            ifSecond = { error -> mapFailure(error.toM360Error()) },
        )
    }

    private fun mapFailure(error: M360Error): Response {
        val apiError = error as? M360Error.ApiRequest
        return when {
            // Any error that is not an ApiRequest falls through to the reported Failure, since
            // both checks then compare null; the 409 status is tested before the error id.
            apiError?.statusCode == HttpStatusCode.Conflict.value -> Response.LoginConflict
            (apiError?.cause as? ApiErrorException)?.error?.id == WRONG_PASSWORD -> Response.WrongPassword
            else -> Response.Failure(error.also { it.report() })
        }
    }

    private companion object {
        /**
         * Compared with the id of the ApiErrorException behind an ApiRequest error.
         */
        const val WRONG_PASSWORD = "wrong_password"
    }
}
