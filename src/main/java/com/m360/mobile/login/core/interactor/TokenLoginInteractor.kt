/*
 * Authenticates with already issued API tokens and reports whether the signed-in user must change
 * a default password. TokenAuthenticator yields the user and company, and isPasswordNeedsRefresh
 * chooses between the two success cases. Any thrown error is converted to M360Error and reported
 * before it becomes Failure.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.login.core.helper.TokenAuthenticator
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.ApiTokens

public class TokenLoginInteractor internal constructor(
    private val tokenAuthenticator: TokenAuthenticator,
) {
    public sealed class Response {
        public data object Success : Response()
        public data object SuccessNeedsUpdatePassword : Response()
        public data class Failure(val error: M360Error) : Response()
    }

    public data class Request(
        val apiTokens: ApiTokens,
    )

    public suspend fun execute(request: Request): Response =
        tokenAuthenticator.authenticate(request.apiTokens)
            .map { (user, company) ->
                if (isPasswordNeedsRefresh(user = user, company = company)) {
                    Response.SuccessNeedsUpdatePassword
                } else {
                    Response.Success
                }
            }
            .getOrElse { throwable -> Response.Failure(throwable.toM360Error().also { it.report() }) }

    private fun isPasswordNeedsRefresh(
        user: AccountUser,
        company: Company
    ): Boolean {
        // SSO users, or anyone in a company that forces SSO, never get the update prompt:
        // hasDefaultPassword=true, isFromSso=false and forceSso=true give false.
        return user.hasDefaultPassword && !(user.isFromSso || company.forceSso)
    }
}
