/*
 * Talks to the users endpoints of the API through a Ktor client. It reads the current user and
 * posts legal agreements, password changes and a batch API key, each sent as one of the
 * serializable bodies declared here. The read catches every Throwable itself, while the posts go
 * through apiCall. Each method returns an Either of its result or the error.
 */
package com.m360.mobile.account.data.api

import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.account.core.entity.LegalAgreement
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import com.m360.mobile.util.network.apiCall
import kotlinx.serialization.Serializable
import kotlin.time.Duration

/**
 * The defaults let a user answer that lacks the flags or the company id still decode, as false and
 * null.
 */
@Serializable
data class ApiAccountUser(
    val id: String,
    val hasDefaultPassword: Boolean = false,
    val isFromSso: Boolean = false,
    val companyId: String? = null,
)

@Serializable
private data class ApiLegalAgreement(val type: String, val url: String)

@Serializable
private data class ApiBatchApiKey(val apiKey: String)

@Serializable
private data class ApiChangePasswordBody(val oldPw: String, val pw: String, val companyId: String? = null)

class AccountApi(private val client: HttpClient) : AccountRepository {

    /**
     * The user the current tokens belong to, asked each time: an answer of the API is fresh enough
     * for any [freshness].
     */
    override suspend fun getAccountUser(freshness: Duration): Either<AccountUser, Throwable> = try {
        val user = client.get("users/me").body<ApiAccountUser>()
        Success(AccountUser(user.id.toId(), user.hasDefaultPassword, user.isFromSso, user.companyId))
    } catch (e: Throwable) {
        Failure(e)
    }

    suspend fun agreeToLegalUrls(agreements: List<LegalAgreement>): Either<Unit, Throwable> = apiCall {
        client.post("users/me/legalAgreements") {
            // Each LegalAgreement is mapped to a wire type name and its url. The when has only the
            // mobile terms of use branch, so a new agreement kind needs its own branch here.
            setBody(agreements.map { agreement ->
                when (agreement) {
                    is LegalAgreement.MobileTermsOfUse -> ApiLegalAgreement("mobileTermsOfUse", agreement.termsOfUseUrl)
                }
            })
        }
        // The response body is never read; only whether the call succeeded matters.
        Unit
    }

    suspend fun changePassword(oldPassword: String, newPassword: String, companyId: String?): Either<Unit, Throwable> = apiCall {
        client.post("users/changePw") { setBody(ApiChangePasswordBody(oldPassword, newPassword, companyId)) }
        Unit
    }

    suspend fun sendBatchApiKey(apiKey: String): Either<Unit, Throwable> = apiCall {
        client.post("users/me/batchApiKey") { setBody(ApiBatchApiKey(apiKey)) }
        Unit
    }
}
