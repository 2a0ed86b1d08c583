package com.m360.mobile.account.data.api

import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

@Serializable
data class ApiAccountUser(
    val id: String,
    val hasDefaultPassword: Boolean = false,
    val isFromSso: Boolean = false,
)

class AccountApi(private val client: HttpClient) {

    /**
     * The user the current tokens belong to.
     */
    suspend fun getAccountUser(): Either<AccountUser, Throwable> = try {
        val user = client.get("users/me").body<ApiAccountUser>()
        Success(AccountUser(id = user.id.toId(), hasDefaultPassword = user.hasDefaultPassword, isFromSso = user.isFromSso))
    } catch (e: Throwable) {
        Failure(e)
    }
}
