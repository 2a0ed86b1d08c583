/*
 * Reads program templates and sessions from the API with Ktor; apiCall turns any exception from
 * the request or from JSON decoding into a Failure instead of throwing it.
 */
package com.m360.mobile.program.data

import com.m360.mobile.program.core.boundary.ProgramRepository
import com.m360.mobile.program.core.entity.ProgramSession
import com.m360.mobile.program.core.entity.ProgramTemplate
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlin.time.Duration

/**
 * The programs as the API serves them.
 */
class ApiProgramRepository(private val client: HttpClient) : ProgramRepository {

    /**
     * The raw id goes into the path, e.g. id "t1" requests programTemplates/t1.
     */
    override suspend fun getProgramTemplate(id: Id<ProgramTemplate>, freshness: Duration): Either<ProgramTemplate, Throwable> =
        apiCall { client.get("programTemplates/${id.raw}").body<ProgramTemplate>() }

    /**
     * Sessions follow the same shape, e.g. id "s1" requests programSessions/s1.
     */
    override suspend fun getProgramSession(sessionId: Id<ProgramSession>, freshness: Duration): Either<ProgramSession, Throwable> =
        apiCall { client.get("programSessions/${sessionId.raw}").body<ProgramSession>() }
}
