package com.m360.mobile.util.network

import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.error.M360Error
import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.Serializable

/**
 * The error body the API sends with a failed call.
 */
@Serializable
data class ApiError(val id: String? = null, val message: String? = null) {
    /**
     * A null id is never a token error.
     */
    fun isTokenError(): Boolean = id in TOKEN_ERROR_IDS
}

private val TOKEN_ERROR_IDS = setOf("expired_token", "expired_token_linked_with_user_session", "invalid_token")

/**
 * The cause of a [M360Error.ApiRequest]: the error body, null when the answer had none.
 */
class ApiErrorException(val error: ApiError?) : Exception(error?.message ?: error?.id)

/**
 * Turns API failures whose error id is one of [ids] into [M360Error.Business] errors of that id.
 */
fun <T> Either<T, Throwable>.mapApiToBusinessErrors(vararg ids: String): Either<T, Throwable> {
    val error = secondOrNull as? M360Error.ApiRequest ?: return this
    // Only API failures whose body parsed with an id among [ids] are mapped. Anything else, a body
    // without an id included, is returned unchanged.
    val id = (error.cause as? ApiErrorException)?.error?.id?.takeIf { it in ids } ?: return this
    return Failure(M360Error.Business(id, error))
}

/**
 * Turns API failures of the listed status codes into [M360Error.Business] errors of the paired id.
 */
fun <T> Either<T, Throwable>.mapApiStatusCodeToBusinessErrors(vararg statusIds: Pair<Int, String>): Either<T, Throwable> {
    val error = secondOrNull as? M360Error.ApiRequest ?: return this
    // The first pair whose status matches wins, so a repeated code keeps its first id.
    val id = statusIds.firstOrNull { (status, _) -> status == error.statusCode }?.second ?: return this
    return Failure(M360Error.Business(id, error))
}

internal val HttpResponse.request: HttpRequest get() = call.request

/**
 * True only if the Authorization header is exactly "Bearer " followed by this token.
 */
internal fun HttpRequest.usesAccessToken(accessToken: String): Boolean =
    headers[HttpHeaders.Authorization] == "Bearer $accessToken"

/**
 * Only 401 calls for a session refresh; 403 and the rest do not.
 */
internal fun HttpResponse.isSessionRefreshNeeded(): Boolean = status == HttpStatusCode.Unauthorized
