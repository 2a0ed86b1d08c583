/*
 * Asks the API which context a freely started course belongs to and maps the answer to a
 * CourseContext.
 */
package com.m360.mobile.attempt.data

import com.m360.mobile.attempt.core.entity.AttemptContext
import com.m360.mobile.attempt.core.entity.CourseContext
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The default for linear lets non-path answers decode without that field.
 */
@Serializable
private data class ApiCourseContext(val type: String, val linear: Boolean? = null)

/**
 * The context the API gives a course attempted from [AttemptContext.Free].
 */
class CourseContextRepository(private val client: HttpClient) {

    suspend fun getCourseContext(context: AttemptContext.Free): Either<CourseContext, Throwable> = apiCall {
        val apiContext = client.get("courses/${context.courseId.raw}/context").body<ApiCourseContext>()
        // An unknown type keeps the given Free context. For example, {"type":"path","linear":true}
        // gives Path with PathContext(true), and a path answer without linear gets a null
        // PathContext.
        when (apiContext.type) {
            "challenge" -> CourseContext(AttemptContext.Challenge, null)
            "program" -> CourseContext(AttemptContext.Program, null)
            "path" -> CourseContext(AttemptContext.Path, apiContext.linear?.let { CourseContext.PathContext(it) })
            else -> CourseContext(context, null)
        }
    }
}
