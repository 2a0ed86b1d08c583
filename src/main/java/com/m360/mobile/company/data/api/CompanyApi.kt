/*
 * Reads the current company from the API and maps its answer to the Company entity. The entity
 * keeps only the id and forceSso; the legal urls and password flag stay on ApiCompany.
 */
package com.m360.mobile.company.data.api

import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlinx.serialization.Serializable

@Serializable
data class ApiCompany(
    val id: String,
    val passwordRestrictions: Boolean = false,
    val forceSso: Boolean = false,
    val privacyPolicyUrl: String? = null,
    val mobileTermsOfUseUrl: String? = null,
)

fun ApiCompany.toCompany() = Company(id = id.toId(), forceSso = forceSso)

class CompanyApi(private val client: HttpClient) {

    /**
     * The company of the user the token belongs to; without a token, the signed-in user's.
     */
    suspend fun getCompany(token: String?): Either<ApiCompany, Throwable> = try {
        Success(
            client.get("companies/me") {
                // A given token is sent as a Bearer Authorization header. Without one, the request
                // goes out as the client builds it.
                token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            }.body<ApiCompany>()
        )
    } catch (e: Throwable) {
        // Any Throwable, from the network or from decoding, becomes a Failure instead of
        // propagating.
        Failure(e)
    }
}
