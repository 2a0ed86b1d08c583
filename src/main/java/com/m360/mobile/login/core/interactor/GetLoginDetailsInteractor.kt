/*
 * Fetches login details for an optional group and company through AuthApi, converts them with
 * toEntity and wraps the outcome in a Success or a reported Failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.LoginDetails
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

class GetLoginDetailsInteractor(
    private val authApi: AuthApi
) {
    /**
     * Both ids go through unchanged, nulls included. Any error is converted to an M360Error and
     * reported before it is returned inside Failure.
     */
    suspend fun execute(groupId: String?, companyId: String?): Response = authApi.getLoginDetails(groupId = groupId, companyId = companyId)
        .map(::toEntity)
        .map { Response.Success(it) }
        .getOrElse { error -> Response.Failure(error.toM360Error().also { it.report() }) }

    sealed class Response {
        data class Success(val loginDetails: LoginDetails): Response()
        data class Failure(val error: M360Error): Response()
    }
}
