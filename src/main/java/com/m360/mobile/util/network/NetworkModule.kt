/*
 * Builds one Ktor client for the whole app and registers it in a Koin module with the APIs and
 * repositories that use it. Every request goes through JSON encoding, the auth provider and a
 * validator. The validator turns any non-2xx status into an M360Error.ApiRequest that carries the
 * parsed error body.
 */
package com.m360.mobile.util.network

import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.company.data.api.CompanyApi
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.course.data.ApiCourseRepository
import com.m360.mobile.user.core.boundary.UserRepository
import com.m360.mobile.user.data.ApiUserRepository
import com.m360.mobile.util.error.M360Error
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Shared by the client's content negotiation and the error-body parser. Ignoring unknown keys lets
 * answers carry fields the models don't declare without failing to decode.
 */
val json = Json { ignoreUnknownKeys = true }

/**
 * The app's HTTP client: JSON both ways, relative paths against the current region's API, the
 * bearer tokens of [AuthenticationDelegate], and every non-2xx answer thrown as
 * [M360Error.ApiRequest].
 */
fun createHttpClient(urlConfigProvider: UrlConfigProvider, authProvider: ApiAuthProvider) = HttpClient(CIO) {
    install(ContentNegotiation) { json(json) }
    // Adds the provider to Ktor's Auth plugin, which consults it for the credentials of requests.
    install(Auth) { providers += authProvider }
    defaultRequest {
        url(urlConfigProvider.apiUrl() + "/")
        contentType(ContentType.Application.Json)
    }
    HttpResponseValidator {
        validateResponse { response ->
            if (!response.status.isSuccess()) {
                // For a 404 whose body is {"id":"invalid_token"}, this throws ApiRequest with
                // status 404 and an ApiErrorException holding that id.
                throw M360Error.ApiRequest(ApiErrorException(response.apiError()), response.status.value)
            }
        }
    }
}

/**
 * Gives null when the body is not an ApiError, such as an empty or HTML body, so the status error
 * is thrown instead of a decoding error.
 */
private suspend fun HttpResponse.apiError(): ApiError? =
    runCatching { json.decodeFromString<ApiError>(bodyAsText()) }.getOrNull()

val networkModule = module {
    single { UrlConfigProvider(get()) }
    single { AuthenticationDelegate() }
    single { ApiAuthProvider(get()) }
    single { createHttpClient(get(), get()) }
    single { AuthApi(get(), get()) }
    // Also bound as AccountRepository, so both lookups return this same instance.
    single { AccountApi(get()) } bind AccountRepository::class
    single { CompanyApi(get()) }
    single<CourseRepository> { ApiCourseRepository(get(), get()) }
    single<UserRepository> { ApiUserRepository(get()) }
    factory { NetworkCheckerFlow(get(), get()) }
}
