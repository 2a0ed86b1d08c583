/*
 * Loads a path together with its tracking, sessions, requirement courses and paths, step contents,
 * classroom slots, users and certificate data, and folds them into one success or failure
 * response. Each fetch runs as a child coroutine started by a CoroutineScope extension helper, and
 * the helpers return a Deferred or a map of Deferreds keyed by id. The account user must be loaded
 * before the tracking, because the tracking is looked up by user id. The tracking in turn drives
 * the requirement and program-session fetches. Any error rethrown by getOrThrow escapes the
 * coroutineScope, which cancels the sibling fetches, and load turns it into Response.Failure.
 */
package com.m360.mobile.path.core.interactor

import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.certificate.core.model.CertificateOutline
import com.m360.mobile.certificate.core.model.Certification
import com.m360.mobile.certificate.core.repository.CertificateRepository
import com.m360.mobile.classroom.core.boundary.ClassroomRepository
import com.m360.mobile.classroom.core.entity.ClassroomSlot
import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.path.core.entity.DetailedPath
import com.m360.mobile.path.core.entity.Path
import com.m360.mobile.path.core.entity.PathSession
import com.m360.mobile.path.core.entity.PathTracking
import com.m360.mobile.platform.core.PlatformRepository
import com.m360.mobile.program.core.boundary.ProgramRepository
import com.m360.mobile.program.core.entity.ProgramSession
import com.m360.mobile.program.core.entity.ProgramTemplate
import com.m360.mobile.user.core.boundary.UserRepository
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.LocaleRepository
import com.m360.mobile.util.Timestamp
import com.m360.mobile.util.combine
import com.m360.mobile.util.getOrDefault
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.toId
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Holds no state between calls beyond its repositories and updater, so each load call starts its
 * fetches from scratch.
 */
class LoadDetailedPathInteractor(
    private val accountUserRepository: AccountRepository,
    private val certificateRepository: CertificateRepository,
    private val classroomRepository: ClassroomRepository,
    private val courseRepository: CourseRepository,
    private val pathRepository: PathRepository,
    private val platformRepository: PlatformRepository,
    private val programRepository: ProgramRepository,
    private val userRepository: UserRepository,
    private val localeRepository: LocaleRepository,
    private val trackingOfflineUpdater: PathTrackingOfflineUpdater
) {
    /**
     * Every exception from loading, including one thrown while awaiting a Deferred, is converted
     * to an M360Error and reported before it is returned as Failure, so callers never see a thrown
     * error.
     */
    suspend fun load(request: Request): Response {
        return try {
            loadResponse(request.pathId, request.freshness, request.newLangSelected)
        } catch (e: Throwable) {
            val error = e.toM360Error()
            error.report()
            Response.Failure(error)
        }
    }

    /**
     * Runs inside coroutineScope, so this function only returns after every child launched here
     * has completed or failed.
     */
    private suspend fun loadResponse(
        pathId: Id<Path>,
        freshness: Duration,
        newLangSelected: Boolean,
    ): Response.Success = coroutineScope {

        // The user is awaited right after launch, so nothing else runs alongside this request.
        val accountUserJob = async { accountUserRepository.getAccountUser(freshness) }

        val user = accountUserJob.await()
            .getOrThrow()

        // Needs user.id from the previous step, which is why it cannot start earlier.
        val trackingJob = async { pathRepository.getPathTracking(pathId, user.id, freshness) }

        val tracking = trackingJob.await()
            .getOrThrow()
            .let {
                // The tracking passes through the offline updater before any other use, so
                // requirements, program sessions and hasSelfEnrolled all read the updated value.
                trackingOfflineUpdater.update(it)
            }

        val requirementsJob = getRequirementsAsync(tracking, freshness)

        // Requirements are awaited here, so the session fetches below only start after every
        // requirement course and path has arrived.
        val requirementData = requirementsJob.await()

        // Launched now but awaited only while building DetailedPath, so it overlaps with the path
        // and step fetches.
        val programSessionsFuture = getProgramSessionsAsync(tracking, freshness)

        val pathSessionsFuture = getHomePathSessionsAsync(pathId, freshness)

        val pathSessions = pathSessionsFuture.await()

        // The first session flagged isMostRelevant, or null when none is flagged.
        val sessionFromPathSessions: PathSession? = getAssignedSession(pathSessions)

        val catalogSession = getCatalogSession(pathSessions)

        // Falls back to the first running catalog session and is used only for classroom slots and
        // the enrollment-plugin group.
        val mostRelevantSession = sessionFromPathSessions ?: catalogSession

        val pendingSession = getEnrollmentPendingSession(pathSessions)

        // When a new language was just chosen, the stored current language is used unchanged;
        // otherwise the assigned session's language (not the catalog fallback) or the path's best
        // language is chosen and written back to the locale repository.
        val pathLang = if (newLangSelected) {
            localeRepository.currentContentLanguage
        } else {
            // Path lang is either the one coming from the most relevant session (first to be displayed)
            // Or it is the path "bestLang" if there's no most relevant session
            (sessionFromPathSessions?.lang ?: getPathBestLangAsync(pathId).await())
                .also {
                    localeRepository.selectContentLanguage(it)
                }
        }

        val pathJob = async { pathRepository.getPath(id = pathId, freshness = freshness) }

        val path = pathJob.await()
            .getOrThrow()

        // Destructuring relies on splitByTypes always returning four lists in the order course,
        // program template, path, classroom.
        val (courseSteps, programTemplateSteps, pathSteps, classroomSteps) = path.steps.splitByTypes()

        val courses = getCourseAsync(
            courseSteps = courseSteps,
            companyId = path.companyId,
            freshness = freshness
        )

        val programTemplates = getProgramTemplatesAsync(programTemplateSteps.map { step -> step.id }, freshness)

        val paths = getPathsAsync(pathSteps.map { step -> step.id.toId() }, freshness)

        // Launched without a freshness, so these user lookups use only the repository's own
        // policy.
        val users = getUsersAsync(path)

        // A null session id is passed as a null pathSessionId, so slots are still requested for
        // each classroom step.
        val classroomSlotsFuture = getClassroomSlotsAsync(
            sessionId = mostRelevantSession?.id,
            classroomIds = classroomSteps.map { it.id },
            freshness = freshness
        )

        // The certificate outline is requested only when the path references one; it is looked up
        // by path id, not by the outline id.
        val certificate = path.certificateOutlineId?.let { getCertificateAsync(path.id, freshness) }

        // Only tracked paths with a certification uid trigger this fetch.
        val certification = tracking.certificationUid?.let { getCertificationAsync(it, freshness) }

        // All pending fetches are awaited here; the first failure thrown cancels the rest and
        // propagates to load.
        val detailedPath = DetailedPath(
            companyId = user.companyId,
            path = path,
            courses = courses.mapValues { it.value.await() },
            programTemplates = programTemplates.mapValues { it.value.await() },
            programSessions = programSessionsFuture.mapValues { it.value.await() },
            paths = paths.mapValues { it.value.await() },
            classroomSlots = classroomSlotsFuture.mapValues { it.value.await() },
            users = users.await(),
            certificateOutline = certificate?.await()?.getOrThrow(),
            certification = certification?.await()?.getOrThrow(),
        )

        // Without a group on the most relevant session the flag is false and no feature lookup is
        // made.
        val isEnrollmentPluginEnabled = when (val groupId = mostRelevantSession?.groupId) {
            null -> false
            else -> getIsEnrollmentPluginEnabled(groupId)
        }

        // isSessionAvailable example: a running catalog session exists and the assigned session is
        // Running, giving false; with no assigned session, null differs from Running, giving true.
        Response.Success(
            detailedPath = detailedPath,
            // Pending session takes precedence, hence it should be displayed first
            pathSession = pendingSession ?: sessionFromPathSessions,
            pathLang = pathLang,
            pathTracking = tracking,
            requirementData = requirementData,
            isSessionAvailable = catalogSession != null && (sessionFromPathSessions?.runningStatus != PathSession.Status.Running),
            hasSelfEnrolled = tracking.isSelfEnrolled,
            isEnrollmentPluginEnabled = isEnrollmentPluginEnabled,
        )
    }

    /**
     * Starts every course and path fetch at once and returns one Deferred that resolves when all
     * of them have finished.
     */
    private fun CoroutineScope.getRequirementsAsync(
        tracking: PathTracking,
        freshness: Duration
    ): Deferred<Response.Success.RequirementData> {
        // Only requirements typed Course or Path are fetched; other types are dropped by
        // splitRequirementByTypes.
        val (requiredCourses, requiredPaths) = tracking.requirements.splitRequirementByTypes()

        val requirementCourseFeatures = getCoursesAsync(
            coursesIds = requiredCourses.map { Id(it.id) },
            freshness = freshness
        )

        val requiredPathFeatures = getPathsAsync(
            pathIds = requiredPaths.map { Id(it.id) },
            freshness = freshness
        )

        return async {
            // users is always empty here; no user data is loaded for requirements.
            Response.Success.RequirementData(
                paths = requiredPathFeatures.mapValues { it.value.await() },
                courses = requirementCourseFeatures.mapValues { it.value.await() },
                users = emptyMap()
            )
        }
    }

    /**
     * Keyed by the raw step id string, so two course steps with the same id share one map entry
     * and the last one wins.
     */
    private fun CoroutineScope.getCourseAsync(
        courseSteps: List<Path.Step>,
        companyId: Id<Company>,
        freshness: Duration,
    ): Map<String, Deferred<Course>> =
        courseSteps.associate { step ->
            step.id to async {
                // Only an API error with status 403 is tolerated; every other error is rethrown
                // and fails the whole load.
                when (val result = courseRepository.getCourse(id = step.id.toId(), freshness = freshness)) {
                    is Either.First -> result.value
                    is Either.Second -> {
                        val error = result.value
                        // Without rights on the course, the course is built from the step itself
                        if (error is M360Error.ApiRequest && error.statusCode == INVALID_RIGHTS) {
                            // Builds a placeholder course from the step's id, author and name,
                            // with the given company.
                            step.toCourse(companyId)
                        } else {
                            throw error
                        }
                    }
                }
            }
        }

    /**
     * Duplicate ids collapse to one map key; each id still launches its own request.
     */
    private fun CoroutineScope.getCoursesAsync(
        coursesIds: List<Id<Course>>,
        freshness: Duration,
    ): Map<Id<Course>, Deferred<Course>> =
        coursesIds.associate { stepId ->
            stepId to async {
                courseRepository.getCourse(id = stepId, freshness = freshness).getOrThrow()
            }
        }

    /**
     * Step ids are strings here and converted with toId for each request.
     */
    private fun CoroutineScope.getProgramTemplatesAsync(
        ids: List<String>,
        freshness: Duration,
    ): Map<String, Deferred<ProgramTemplate>> =
        ids.associate { stepId ->
            stepId to async {
                programRepository.getProgramTemplate(id = stepId.toId(), freshness = freshness).getOrThrow()
            }
        }

    /**
     * Shared by requirement loading and by path-type steps of the main path.
     */
    private fun CoroutineScope.getPathsAsync(
        pathIds: List<Id<Path>>,
        freshness: Duration,
    ): Map<Id<Path>, Deferred<Path>> =
        pathIds.associate { stepId ->
            stepId to async {
                pathRepository.getPath(id = stepId, freshness = freshness).getOrThrow()
            }
        }

    /**
     * Wraps the set-based overload so the path's user ids are fetched in a nested child coroutine.
     */
    private fun CoroutineScope.getUsersAsync(
        path: Path,
    ): Deferred<Map<Id<User>, User>> =
        async {
            getUsersAsync(path.userIds).await()
        }

    private fun CoroutineScope.getUsersAsync(
        userIds: Set<Id<User>>,
    ): Deferred<Map<Id<User>, User>> =
        async {
            // combine merges the per-user results; a single failed user makes getOrThrow fail the
            // whole load.
            userRepository.getUsers(userIds).combine().getOrThrow()
        }

    /**
     * Keyed by the session id carried on each tracked step; steps without a session id are
     * skipped.
     */
    private fun CoroutineScope.getProgramSessionsAsync(
        tracking: PathTracking,
        freshness: Duration,
    ): Map<String, Deferred<ProgramSession>> {
        val ids = tracking.stepTrackings.mapNotNull { it.step.sessionId }
        return ids.associate { stepId ->
            stepId to async {
                programRepository.getProgramSession(
                    sessionId = stepId.toId(),
                    freshness = freshness,
                ).getOrThrow()
            }
        }
    }

    /**
     * The returned list feeds assigned, catalog and pending session selection.
     */
    private fun CoroutineScope.getHomePathSessionsAsync(
        pathId: Id<Path>,
        freshness: Duration,
    ): Deferred<List<PathSession>> =
        async {
            pathRepository.getHomePathSessions(pathId, freshness = freshness).getOrThrow()
        }

    /**
     * Only awaited when no assigned session provides a language.
     */
    private fun CoroutineScope.getPathBestLangAsync(pathId: Id<Path>): Deferred<String> =
        async {
            pathRepository.getBestLangByPathId(pathId).getOrThrow()
        }

    /**
     * Returns the first flagged session; later flagged sessions are ignored.
     */
    private fun getAssignedSession(sessions: List<PathSession>) =
        sessions.find {
            it.isMostRelevant
        }

    /**
     * Sorting before firstOrNull means sessionOrder decides which running catalog session wins
     * when several exist.
     */
    private fun getCatalogSession(sessions: List<PathSession>) =
        sessions
            .filter { it.isInCatalog }
            .sortedWith(PathSession.sessionOrder)
            .firstOrNull { it.runningStatus == PathSession.Status.Running }

    /**
     * Uses the same catalog filter and ordering as the catalog session, but it picks a pending
     * request whatever its running status.
     */
    private fun getEnrollmentPendingSession(sessions: List<PathSession>) =
        sessions
            .filter {
                it.isInCatalog
            }
            .sortedWith(PathSession.sessionOrder)
            .firstOrNull {
                it.hasPendingRegistrationRequest
            }

    /**
     * associateWith keys each entry by its classroom id, with the slot list as the deferred value.
     */
    private fun CoroutineScope.getClassroomSlotsAsync(
        sessionId: Id<PathSession>?,
        classroomIds: List<String>,
        freshness: Duration,
    ): Map<String, Deferred<List<ClassroomSlot>>> =
        classroomIds.associateWith { classroomId ->
            async {
                classroomRepository.getClassroomSlots(
                    pathSessionId = sessionId?.raw,
                    classroomId = classroomId,
                    freshness = freshness
                ).getOrThrow()
            }
        }

    /**
     * The Either is left unwrapped; the caller calls getOrThrow after awaiting.
     */
    private fun CoroutineScope.getCertificateAsync(
        pathId: Id<Path>,
        freshness: Duration,
    ): Deferred<Either<CertificateOutline, Throwable>> =
        async { certificateRepository.getCertificateOutlineForPath(pathId.raw, freshness) }

    /**
     * Same as the certificate outline: errors surface only when the caller unwraps the result.
     */
    private fun CoroutineScope.getCertificationAsync(
        uid: Long,
        freshness: Duration,
    ): Deferred<Either<Certification, Throwable>> =
        async { certificateRepository.getCertification(uid, freshness) }

    /**
     * A failed feature lookup yields false instead of failing the load.
     */
    private suspend fun getIsEnrollmentPluginEnabled(groupId: Id<Group>): Boolean =
        platformRepository.getGroupActiveFeatures(groupId).map {
            it.pathsEnrollmentPlugin
        }.getOrDefault(false)

    /**
     * The list order is a contract with the destructuring in loadResponse; step types other than
     * these four are dropped, and a missing type gives an empty list.
     */
    private fun List<Path.Step>.splitByTypes(): List<List<Path.Step>> {
        val grouped = this.groupBy { step -> step.type }
        return listOf(
            grouped[Path.Step.Type.Course].orEmpty(),
            grouped[Path.Step.Type.ProgramTemplate].orEmpty(),
            grouped[Path.Step.Type.Path].orEmpty(),
            grouped[Path.Step.Type.Classroom].orEmpty(),
        )
    }

    /**
     * Requirements are grouped by Path.Step.Type and returned in the order course, then path.
     */
    private fun List<PathTracking.Requirement>.splitRequirementByTypes(): List<List<PathTracking.Requirement>> {
        val grouped = this.groupBy { step -> step.type }
        return listOf(
            grouped[Path.Step.Type.Course].orEmpty(),
            grouped[Path.Step.Type.Path].orEmpty()
        )
    }

    /**
     * freshness is passed to most repository calls; newLangSelected chooses between keeping the
     * current content language and recomputing it.
     */
    data class Request(
        val pathId: Id<Path>,
        val freshness: Duration,
        val newLangSelected: Boolean,
    )

    /**
     * Only the two subclasses below exist, so a when over Response needs no else branch.
     */
    sealed class Response {

        data class Failure(val error: M360Error) : Response()

        data class Success(
            val detailedPath: DetailedPath,
            val pathSession: PathSession?,
            val pathLang: String,
            val pathTracking: PathTracking,
            val requirementData: RequirementData,
            val isSessionAvailable: Boolean,
            val hasSelfEnrolled: Boolean,
            val isEnrollmentPluginEnabled: Boolean,
        ) : Response() {

            /**
             * Requirement courses and paths are keyed by typed ids, unlike the string-keyed step
             * maps in DetailedPath.
             */
            data class RequirementData(
                val paths: Map<Id<Path>, Path>,
                val courses: Map<Id<Course>, Course>,
                val users: Map<Id<User>, User>,
            )
        }
    }

    companion object {
        /**
         * HTTP 403 Forbidden, the one course error that falls back to a placeholder course.
         */
        private const val INVALID_RIGHTS = 403
    }
}

// Builds a placeholder course from a path step, with empty content and default flags.
internal fun Path.Step.toCourse(companyId: Id<Company>) = Course(
    Id(id),
    companyId,
    authorId,
    name,
    "",
    "",
    emptyList(),
    null,
    false,
    false,
    null,
    emptyList(),
    Timestamp(0L),
    false,
    false,
    "",
    "",
    emptyList(),
    Timestamp.now(),
    null,
)
