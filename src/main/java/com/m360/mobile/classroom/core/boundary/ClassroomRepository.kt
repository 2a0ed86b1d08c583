package com.m360.mobile.classroom.core.boundary

import com.m360.mobile.classroom.core.entity.ClassroomSlot
import com.m360.mobile.util.Either
import kotlin.time.Duration

/**
 * freshness bounds how old kept slots may be for the caller.
 */
interface ClassroomRepository {
    /**
     * The slots of the classroom, only those of the path session when one is given.
     */
    suspend fun getClassroomSlots(pathSessionId: String?, classroomId: String, freshness: Duration): Either<List<ClassroomSlot>, Throwable>
}
