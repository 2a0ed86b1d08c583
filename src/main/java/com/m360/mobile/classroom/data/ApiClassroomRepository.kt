/*
 * Reads a classroom's slots from the API as a serializable list.
 */
package com.m360.mobile.classroom.data

import com.m360.mobile.classroom.core.boundary.ClassroomRepository
import com.m360.mobile.classroom.core.entity.ClassroomSlot
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlin.time.Duration

/**
 * The classrooms as the API serves them.
 */
class ApiClassroomRepository(private val client: HttpClient) : ClassroomRepository {

    override suspend fun getClassroomSlots(pathSessionId: String?, classroomId: String, freshness: Duration): Either<List<ClassroomSlot>, Throwable> =
        apiCall {
            // pathSessionId is sent as a query parameter only when given. freshness is not used,
            // so each call reaches the API.
            client.get("classrooms/$classroomId/slots") { pathSessionId?.let { parameter("pathSessionId", it) } }.body<List<ClassroomSlot>>()
        }
}
