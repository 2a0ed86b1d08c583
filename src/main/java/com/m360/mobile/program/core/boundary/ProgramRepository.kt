/*
 * Declares reading program templates and sessions by id with a freshness duration, with failures
 * returned as the Either's second value.
 */
package com.m360.mobile.program.core.boundary

import com.m360.mobile.program.core.entity.ProgramSession
import com.m360.mobile.program.core.entity.ProgramTemplate
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import kotlin.time.Duration

interface ProgramRepository {
    suspend fun getProgramTemplate(id: Id<ProgramTemplate>, freshness: Duration): Either<ProgramTemplate, Throwable>
    suspend fun getProgramSession(sessionId: Id<ProgramSession>, freshness: Duration): Either<ProgramSession, Throwable>
}
