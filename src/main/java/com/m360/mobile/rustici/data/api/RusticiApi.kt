/*
 * Calls the API's Rustici endpoints with Ktor: the player version, each attempt's launch link,
 * configuration, registration and refresh, and the courses' versions and offline check. Every
 * method runs inside apiCall, so a network or decoding exception comes back as a Failure rather
 * than being thrown. Private one-field bodies are decoded and then unwrapped, so callers get the
 * plain value.
 */
package com.m360.mobile.rustici.data.api

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import kotlinx.serialization.Serializable

/**
 * The versions response holds one entry per course; _id must match the JSON key's name, because
 * decoding goes by property name.
 */
@Serializable
data class ApiCoursesVersion(val courses: List<ApiCourseVersion>) {
    @Serializable
    data class ApiCourseVersion(val _id: String, val version: Int)
}

@Serializable
data class ApiCourseOffline(val canBeOffline: Boolean)

@Serializable
data class ApiRefreshedCourse(val status: String)

/**
 * ApiVersion, ApiUrl, ApiRegistration and ApiConfiguration are one-field response bodies, and only
 * that field reaches the caller.
 */
@Serializable
private data class ApiVersion(val version: String)

@Serializable
private data class ApiUrl(val url: String)

@Serializable
private data class ApiRegistration(val registrationId: String)

@Serializable
private data class ApiConfiguration(val configuration: String)

/**
 * Request body of the configuration PUT.
 */
@Serializable
private data class ApiSynchronisation(val registrationId: String, val configuration: String)

/**
 * The Rustici calls of the API.
 */
class RusticiApi(private val client: HttpClient) {

    suspend fun getPlayerVersion(): Either<String, Throwable> = apiCall {
        client.get("rustici/player/version").body<ApiVersion>().version
    }

    suspend fun getCourseLaunchLink(attemptId: String): Either<String, Throwable> = apiCall {
        client.get("attempts/$attemptId/rustici/launchLink").body<ApiUrl>().url
    }

    suspend fun getCourseConfiguration(attemptId: Id<Attempt>): Either<String, Throwable> = apiCall {
        client.get("attempts/${attemptId.raw}/rustici/configuration").body<ApiConfiguration>().configuration
    }

    suspend fun synchroniseCourseConfiguration(
        attemptId: Id<Attempt>,
        registrationId: String,
        configuration: String,
    ): Either<Unit, Throwable> = apiCall {
        // The PUT's response is not read, so success only means the call did not throw.
        client.put("attempts/${attemptId.raw}/rustici/configuration") {
            setBody(ApiSynchronisation(registrationId, configuration))
        }
        // Makes the block's value Unit rather than the HttpResponse.
        Unit
    }

    suspend fun createRegistration(attemptId: String): Either<String, Throwable> = apiCall {
        client.post("attempts/$attemptId/rustici/registration").body<ApiRegistration>().registrationId
    }

    suspend fun getCoursesVersion(courseIds: List<Id<RusticiCourse>>, language: String): Either<ApiCoursesVersion, Throwable> = apiCall {
        client.get("rustici/courses/versions") {
            // Ids are joined with commas into one parameter, e.g. ids "a" and "b" give ids=a,b.
            parameter("ids", courseIds.joinToString(",") { it.raw })
            parameter("lang", language)
        }.body<ApiCoursesVersion>()
    }

    suspend fun checkCourseCanBeOffline(courseId: Id<RusticiCourse>, language: String): Either<ApiCourseOffline, Throwable> = apiCall {
        client.get("rustici/courses/${courseId.raw}/offline") { parameter("lang", language) }.body<ApiCourseOffline>()
    }

    /**
     * Its status string is what mapToRefreshCourseStatus maps to RefreshAttemptStatus.
     */
    suspend fun refreshCourse(attemptId: String): Either<ApiRefreshedCourse, Throwable> = apiCall {
        client.post("attempts/$attemptId/rustici/refresh").body<ApiRefreshedCourse>()
    }
}
