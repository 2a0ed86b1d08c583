/*
 * Fetches a group's SSOs through AuthApi and returns them as Sso entities; with no group id it
 * succeeds with an empty list and makes no request.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.Sso
import com.m360.mobile.account.data.api.ApiSso
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.account.data.api.toSso
import com.m360.mobile.util.Success
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

/**
 * The SSOs a group offers its users; none without a group.
 */
class OLD_GetSsoForGroupInteractor(private val authApi: AuthApi) {
    sealed class Response {
        data class Success(val appSsos: List<Sso>) : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * Entries that toSso cannot convert are dropped, as are those of type NONE; a request error is
     * reported before it is returned as Failure.
     */
    suspend fun execute(groupId: String?): Response =
        (groupId?.let { authApi.getSsosForGroup(it) } ?: Success(emptyList()))
            .map { ssos -> ssos.mapNotNull(ApiSso::toSso).filter { it.type != Sso.Type.NONE } }
            .fold(
                ifFirst = { Response.Success(it) },
                ifSecond = { error -> Response.Failure(error.toM360Error().also { it.report() }) },
            )
}
