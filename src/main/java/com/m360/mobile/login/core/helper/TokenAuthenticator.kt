package com.m360.mobile.login.core.helper

import com.m360.mobile.account.core.boundary.SessionListener
import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.company.data.api.CompanyApi
import com.m360.mobile.company.data.api.toCompany
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.AuthenticationDelegate

/**
 * Signs in with API tokens: finds the region that accepts them, keeps them for the next calls and
 * loads the signed-in user and company; then the session listeners are told of the sign-in.
 */
class TokenAuthenticator(
    private val authApi: AuthApi,
    private val accountApi: AccountApi,
    private val companyApi: CompanyApi,
    private val authenticationDelegate: AuthenticationDelegate,
    private val sessionListeners: List<SessionListener>,
) {
    suspend fun authenticate(tokens: ApiTokens): Either<Pair<AccountUser, Company>, Throwable> =
        authApi.setRegionForToken(tokens.accessToken)
            .flatMap {
                // Tokens are stored only once a region accepts them, and before the account and
                // company calls are made.
                authenticationDelegate.setApiTokens(tokens)
                accountApi.getAccountUser()
            }
            .flatMap { user -> companyApi.getCompany(token = null).map { company -> user to company.toCompany() } }
            .onFirst { sessionListeners.forEach { it.onLogin() } }
}
