/*
 * Sends the authentication and account requests for a backend that is split across several
 * regions, using a Ktor client. Most calls send the same request concurrently to the API URL of
 * every allowed region through broadcastOnRegions. Each region's result or thrown error is
 * collected into a map, and a combine function for that call reduces the map to one Either. The
 * combine rule differs between calls: authenticate requires exactly one accepting region, the
 * lookup calls take the first success, and combineOutcomes also stores the winning region in the
 * UrlConfigProvider. triggerMagicLinkEmail is the only call that sends a single request, to a path
 * with no region prefix.
 */
package com.m360.mobile.account.data.api

import com.m360.mobile.account.core.entity.AccountCreationInput
import com.m360.mobile.account.core.entity.AccountCreationParams
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success
import com.m360.mobile.util.exceptionOrNull
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.isSuccess
import com.m360.mobile.util.log.info
import com.m360.mobile.util.network.ApiEnvironment
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.UrlConfigProvider
import com.m360.mobile.util.network.toUrlConfig
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.cookie
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPath
import io.ktor.http.setCookie
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.JsonElement

/**
 * Holds no state of its own; the current region lives in urlConfigProvider, which combineOutcomes
 * updates and later calls read back.
 */
class AuthApi(
    private val client: HttpClient,
    private val urlConfigProvider: UrlConfigProvider,
) {

    /**
     * Broadcasts the api call to each allowed region and merges the per-region outcomes with [combine].
     */
    private suspend fun <T> broadcastedOnRegions(
        action: suspend (regionEndpoint: String) -> T,
        combine: (Map<ApiEnvironment.Region, Either<T, Throwable>>) -> Either<T, Throwable>
    ): Either<T, Throwable> = coroutineScope {
        // combine runs only after every region has answered or failed, because broadcastOnRegions
        // awaits all of its requests before returning.
        combine(broadcastOnRegions(action))
    }

    /**
     * Runs [action] concurrently against the API URL of every allowed region.
     */
    internal suspend fun <T> broadcastOnRegions(
        action: suspend (regionEndpoint: String) -> T,
    ): Map<ApiEnvironment.Region, Either<T, Throwable>> = coroutineScope {
        // The environment and its allowed regions are read again on each call, so a region change
        // made by an earlier call applies to the next broadcast.
        val apiEnvironment = urlConfigProvider.getApiEnvironment()
        val allowedRegions = apiEnvironment.getAllowedRegions()

        val results: List<Pair<ApiEnvironment.Region, Either<T, Throwable>>> =
            allowedRegions.map { region ->
                val regionEndpoint = apiEnvironment
                    .toUrlConfig(region)
                    .apiUrl

                // Each region runs in its own async child. Errors are caught inside the block and
                // stored as a Failure, so one failing region neither makes awaitAll throw nor
                // cancels its siblings in the coroutineScope.
                async {
                    val outcome: Either<T, Throwable> = try {
                        Success(action(regionEndpoint))
                    } catch (e: Throwable) {
                        Failure(e)
                    }
                    region to outcome
                }
            }.awaitAll()

        // toMap builds a LinkedHashMap that keeps the order of allowedRegions. The combine
        // functions rely on this order when they pick the "first" success or failure. If a region
        // appeared twice, the later entry would replace the earlier one.
        return@coroutineScope results.toMap()
    }

    suspend fun authenticate(
        email: String,
        password: String,
        companyId: String,
    ) = broadcastedOnRegions(
        action = { regionEndpoint -> client.post("$regionEndpoint/auth/login") {
                // keepMeLoggedIn is always sent as true, whatever the caller wants.
                setBody(
                    ApiAuthenticationBody(
                        email = email,
                        password = password,
                        companyId = companyId,
                        keepMeLoggedIn = true
                    )
                )
            }.body<ApiTokenResponse>()
        },
        combine = { outcomes ->
            // Exactly one region is expected to accept the credentials: none yields the most
            // relevant failure, several yield a conflict error
            val successes = outcomes.filterValues { it.isSuccess }

            when (successes.size) {
                // For example, if one region answers 401 and another 404, the 404 failure is
                // returned because its status code is higher.
                0 -> mostRelevantFailure(outcomes.values)
                // The single success is returned, but unlike combineOutcomes its region is not
                // stored in urlConfigProvider.
                1 -> successes.values.first()
                else -> Failure(
                    value = M360Error.ApiRequest(
                        reason = Throwable("Multiple DC authentication sucesses"),
                        statusCode = HttpStatusCode.Conflict.value,
                    )
                )
            }
        }
    )

    /**
     * Returns the first success in region order. If no region succeeds, the first region's failure
     * is returned.
     */
    suspend fun loginWithMagicLink(magicToken: String) = broadcastedOnRegions(
        action = { regionEndpoint ->
            client.post("$regionEndpoint/login/magicLink") {
                setBody(
                    ApiMagicLinkAuthenticationBody(
                        token = magicToken
                    )
                )
            }.body<ApiTokenResponse>()
        },
        combine = { outcomes ->
            outcomes.entries
                .firstOrNull { (_, outcome) -> outcome.isSuccess }
                ?.value
                ?: outcomes.values.first()
        }
    )

    /**
     * The response body is never read, so a success only means the post call returned without
     * throwing. Any thrown error, not just M360Error, becomes the second side of the Either.
     */
    suspend fun triggerMagicLinkEmail(email: String, lang: String): Either<Unit, Throwable> {
        // Unlike the broadcast calls, this relies on how the client resolves the relative path,
        // because no region endpoint is prepended.
        return runCatching {
            client.post("login/triggerMagicLinkEmail") {
                setBody(
                    ApiTriggerMagicLinkEmailBody(
                        email = email,
                        lang = lang
                    )
                )
            }
        }.fold(
            onSuccess = { Either.first(Unit) },
            onFailure = { Either.second(it) }
        )
    }

    /**
     * The email is path-encoded because it is placed inside a URL path segment. Characters such as
     * '/' would otherwise change the route.
     */
    suspend fun getSsos(email: String): Either<List<ApiSso>, Throwable> =
        handleSsos("auth/sso/${email.encodeURLPath()}")

    /**
     * groupId is inserted into the path as-is, without the encoding that getSsos applies.
     */
    suspend fun getSsosForGroup(groupId: String): Either<List<ApiSso>, Throwable> =
        handleSsos("auth/sso/group/${groupId}")

    /**
     * Each non-null argument is added as a query parameter. With both null, the request goes out
     * with no query parameters at all.
     */
    suspend fun getLoginDetails(groupId: String? = null, companyId: String? = null) =
        broadcastedOnRegions(
            action = { regionEndpoint ->
                client.get("$regionEndpoint/login/initMobile") {
                    companyId?.let { parameter("companyId", companyId) }
                    groupId?.let { parameter("groupId", groupId) }
                }.body<ApiLoginDetails>()
            },
            combine = { outcomes ->
                outcomes.entries
                    .firstOrNull { (_, outcome) -> outcome.isSuccess }
                    ?.value
                    ?: outcomes.values.first()
            }
        )

    /**
     * Handles the SSO logic common to both getSsos and getSsosForGroup.
     * @param url The specific endpoint, based on the case
     */
    private suspend fun handleSsos(url: String) = broadcastedOnRegions(
        action = { regionEndpoint ->
            client.get("$regionEndpoint/$url").body<List<ApiSso>>()
        },
        combine = { outcomes ->
            outcomes.entries
                .firstOrNull { (_, outcome) -> outcome.isSuccess }
                ?.value
                ?: outcomes.values.first()
        }
    )

    /**
     * Through combineOutcomes, the first region that answers without error becomes the stored
     * region for later requests.
     */
    suspend fun resetPassword(email: String): Either<HttpResponse, Throwable> = broadcastedOnRegions(
        action = { regionEndpoint ->
            client.get(regionEndpoint + "/users/resetpw") {
                parameter("mail", email)
            }
        },
        combine = ::combineOutcomes
    )

    /**
     * The response body is read as a JsonElement and then discarded, and the tokens come from the
     * Set-Cookie headers instead. A missing "token" cookie makes first throw, which turns that
     * region into a Failure. refreshToken stays null when its cookie is absent.
     */
    suspend fun changeForgottenPassword(resetToken: String, newPassword: String): Either<ApiTokens, Throwable> =
        broadcastedOnRegions(
            action = { regionEndpoint ->
                val response = client.post("$regionEndpoint/users/changeForgottenPw") {
                    setBody(
                        ApiChangeForgottenPasswordBody(
                            pw = newPassword,
                        )
                    )
                    // The reset token is sent twice, as a bearer header and as the "token" cookie
                    // on the next line.
                    header("Authorization", "Bearer $resetToken")
                    cookie("token", resetToken)
                }

                response.body<JsonElement>()

                val setCookies = response.setCookie()

                ApiTokens(
                    accessToken = setCookies.first { it.name == "token" }.value,
                    refreshToken = setCookies.firstOrNull { it.name == "refreshToken" }?.value
                )
            },
            combine = ::combineOutcomes
        )

    /**
     * If any region succeeds, that region is remembered, so follow-up calls after account creation
     * go to the same region.
     */
    suspend fun createAccount(
        input: AccountCreationInput,
        params: AccountCreationParams
    ): Either<ApiCreateAccountResponse, Throwable> {
        return broadcastedOnRegions(
            action = { regionEndpoint ->
                client.post(regionEndpoint + "/users/create") {
                    // The names and password go in the JSON body, while the fields from params are
                    // sent as query parameters below.
                    setBody(ApiCreateAccountBody(input.firstName, input.lastName, input.password))
                    parameter("signToken", params.signToken)
                    parameter("lang", params.lang)
                    parameter("mail", params.mail)
                    parameter("company", params.company)
                    parameter("toDeactivateAt", params.toDeactivateAt)
                }.body<ApiCreateAccountResponse>()
            },
            combine = ::combineOutcomes
        )
    }

    /**
     * Returns the first success and remembers its region, otherwise the first
     * [M360Error.ApiRequest] failure, otherwise the first outcome.
     */
    internal fun <T> combineOutcomes(outcomes: Map<ApiEnvironment.Region, Either<T, Throwable>>) =
        outcomes.entries
            .firstOrNull { (_, outcome) -> outcome.isSuccess }
            ?.also { (region, _) -> urlConfigProvider.setRegion(region) }
            ?.value
            ?: (
                outcomes.values.firstOrNull { it.secondOrNull is M360Error.ApiRequest }
                    ?: outcomes.values.first()
                )

    /**
     * Checks the token against /users/me in every region. The first region that accepts it becomes
     * the stored region through combineOutcomes, and the result carries only Unit.
     */
    suspend fun setRegionForToken(token: String): Either<Unit, Throwable> {
        return broadcastedOnRegions(
            action = { regionEndpoint ->
                val url = "$regionEndpoint/users/me"
                val headers: HttpRequestBuilder.() -> Unit = {
                    header("Authorization", "Bearer $token")
                }

                try {
                    // HEAD is tried first. Only an M360Error leads to the GET retry; any other
                    // exception goes straight to this region's Failure.
                    client.head(url, headers)
                } catch (e: M360Error) {
                    info(e) { "HEAD request failed. Retrying with GET" }
                    // If the GET also throws, that error leaves the action and is recorded as this
                    // region's Failure.
                    client.get(url, headers)
                }
                Unit
            },
            combine = ::combineOutcomes
        )
    }

    /**
     * Picks the outcome whose [M360Error.ApiRequest] failure has the highest status code.
     * Other outcomes count as 0, and ties keep the earliest outcome.
     */
    private fun mostRelevantFailure(
        outcomes: Collection<Either<ApiTokenResponse, Throwable>>
    ): Either<ApiTokenResponse, Throwable> =
        outcomes
            .maxBy { outcome ->
                (exceptionOrNull(outcome) as? M360Error.ApiRequest)?.statusCode ?: 0
            }
}
