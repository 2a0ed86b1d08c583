/*
 * A Ktor auth provider that puts the stored access token into every request as a Bearer header.
 * When the Auth plugin asks for a refresh, it trades the stored refresh token for new tokens. It
 * does this with a POST to auth/sessions/refresh and reads the new tokens from the response's
 * Set-Cookie headers. The new tokens are then stored through the delegate. Refresh calls go
 * through a SharedDeferred built on startRefresh.
 */
package com.m360.mobile.util.network

import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.coroutines.SharedDeferred
import com.m360.mobile.util.getOrNull
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.cookie
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.http.setCookie
import io.ktor.util.AttributeKey

class ApiAuthProvider(private val authenticationDelegate: AuthenticationDelegate) : AuthProvider {

    private var refreshTokenShared = SharedDeferred(block = ::startRefresh)

    override val sendWithoutRequest: Boolean = true

    override fun sendWithoutRequest(request: HttpRequestBuilder): Boolean = true

    override suspend fun addRequestHeaders(
        request: HttpRequestBuilder,
        authHeader: HttpAuthHeader?
    ) {
        authenticationDelegate.getApiTokens()?.accessToken?.let {
            request.setAuthHeaderIfNeeded("Bearer $it")
        }
    }

    private fun HttpRequestBuilder.setAuthHeaderIfNeeded(authorization: String) {
        // An Authorization header set by the caller is left alone. One added earlier by this
        // provider is replaced, so a retried request carries the current token.
        if (headers.contains(HttpHeaders.Authorization) && !attributes.contains(AuthSetByProvider)) {
            return
        }

        headers.remove(HttpHeaders.Authorization)
        headers.append(HttpHeaders.Authorization, authorization)
        attributes.put(AuthSetByProvider, Unit)
    }

    override suspend fun refreshToken(response: HttpResponse): Boolean {
        return refreshTokenShared(response)
    }

    private suspend fun startRefresh(response: HttpResponse): Boolean {
        val apiTokens = authenticationDelegate.getApiTokens() ?: return false
        val refreshToken = apiTokens.refreshToken ?: return false
        // Returning true tells the Auth plugin to retry the request without a new refresh.
        if (!response.request.usesAccessToken(apiTokens.accessToken)) return true
        if (!response.isSessionRefreshNeeded()) return false
        val client = response.call.client
        return getNewApiTokens(client, refreshToken)
            .getOrNull()
            ?.also {
                authenticationDelegate.setApiTokens(it)
            }
            ?.let { true } ?: false
    }

    private suspend fun getNewApiTokens(client: HttpClient, refreshToken: String): Either<ApiTokens, Throwable> = try {
        val response = client.post {
            url("auth/sessions/refresh")
            cookie("refreshToken", refreshToken)
            // AuthCircuitBreaker keeps the Auth plugin from applying its refresh handling to this
            // request itself.
            attributes.put(AuthCircuitBreaker, Unit)
        }

        // If either cookie is missing, first throws an exception. The catch below turns it into
        // Failure, so startRefresh returns false.
        val apiToken = response.setCookie().first { headerValue -> headerValue.name == "token" }.value
        val apiRefreshToken = response.setCookie().first { headerValue -> headerValue.name == "refreshToken" }.value
        Success(ApiTokens(apiToken, apiRefreshToken))
    } catch (e: Throwable) {
        Failure(e)
    }

    /**
     * Every challenge header is accepted.
     */
    override fun isApplicable(auth: HttpAuthHeader) = true

    companion object {

        val AuthSetByProvider = AttributeKey<Unit>("authSetByProvider")
    }
}
