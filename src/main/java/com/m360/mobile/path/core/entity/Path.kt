/*
 * Defines the serializable models of learning paths: the path and its typed steps, its sessions, a
 * user's tracking, and DetailedPath, which joins a path with the entities its steps point to.
 * Steps and tracking entries refer to other entities by plain String ids, while path, session and
 * user ids are typed Id values.
 */
package com.m360.mobile.path.core.entity

import com.m360.mobile.certificate.core.model.CertificateOutline
import com.m360.mobile.certificate.core.model.Certification
import com.m360.mobile.classroom.core.entity.ClassroomSlot
import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.program.core.entity.ProgramSession
import com.m360.mobile.program.core.entity.ProgramTemplate
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import kotlinx.serialization.Serializable

/**
 * A learning path: its steps in order.
 */
@Serializable
data class Path(
    val id: Id<Path>,
    val companyId: Id<Company>,
    val steps: List<Step>,
    val userIds: Set<Id<User>>,
    val certificateOutlineId: String? = null,
) {
    /**
     * name has no default, so kotlinx.serialization rejects a step that lacks it; authorId may be
     * absent.
     */
    @Serializable
    data class Step(val id: String, val type: Type, val authorId: Id<User>? = null, val name: String) {
        enum class Type { Course, ProgramTemplate, Path, Classroom }
    }
}

/**
 * A session of a path: when it runs and how the user stands in it.
 */
@Serializable
data class PathSession(
    val id: Id<PathSession>,
    val groupId: Id<Group>,
    val lang: String,
    val runningStatus: Status,
    val startDate: Timestamp,
    val isMostRelevant: Boolean = false,
    val isInCatalog: Boolean = false,
    val hasPendingRegistrationRequest: Boolean = false,
) {
    enum class Status { Upcoming, Running, Ended }

    /**
     * Compares startDate alone, so two sessions that start together compare equal, and sortedWith
     * keeps them in their input order.
     */
    companion object {
        /** The sessions that start first come first. */
        val sessionOrder: Comparator<PathSession> = compareBy { it.startDate }
    }
}

/**
 * The user's progress in a path.
 */
@Serializable
data class PathTracking(
    val requirements: List<Requirement> = emptyList(),
    val stepTrackings: List<StepTracking> = emptyList(),
    val certificationUid: Long? = null,
    val isSelfEnrolled: Boolean = false,
) {
    /**
     * A required step, typed with the same Step.Type as the steps of a Path.
     */
    @Serializable
    data class Requirement(val id: String, val type: Path.Step.Type)

    /**
     * PathTrackingOfflineUpdater matches attemptId against the attempts whose Rustici runtime
     * state is saved on the device.
     */
    @Serializable
    data class StepTracking(val step: Step, val status: Status, val attemptId: String? = null) {
        @Serializable
        data class Step(val id: String, val sessionId: String? = null)

        /**
         * Only NotStarted is raised to InProgress by the offline updater; InProgress and Completed
         * are left as they are.
         */
        enum class Status { NotStarted, InProgress, Completed }
    }
}

/**
 * A path with what its steps lead to.
 */
data class DetailedPath(
    val companyId: String?,
    val path: Path,
    val courses: Map<String, Course>,
    val programTemplates: Map<String, ProgramTemplate>,
    val programSessions: Map<String, ProgramSession>,
    val paths: Map<Id<Path>, Path>,
    val classroomSlots: Map<String, List<ClassroomSlot>>,
    val users: Map<Id<User>, User>,
    val certificateOutline: CertificateOutline?,
    val certification: Certification?,
)
