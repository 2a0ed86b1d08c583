/*
 * Loads one correction by id, then fetches the related grader user, attempt, course, question,
 * submission details and optional correction instructions, and packs them into a single success
 * response. The correction must arrive first because every later lookup reads its fields; the
 * other lookups then run side by side inside one coroutine scope. Any exception thrown while
 * building the response, including a failed result unwrapped with getOrThrow, is turned into an
 * M360Error, reported, and returned as a Failure rather than rethrown.
 */
package com.m360.mobile.validations.core.interactor

import com.m360.mobile.attempt.core.boundary.AttemptRepository
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.user.core.boundary.UserRepository
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.toId
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.validations.core.boundary.QuestionRepository
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import com.m360.mobile.validations.core.entity.Correction
import com.m360.mobile.validations.core.entity.DetailedSubmission
import com.m360.mobile.validations.core.interactor.helper.GetSubmissionDetailsHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class GetCorrectionInteractor(
    private val validationsRepository: ValidationsRepository,
    private val userRepository: UserRepository,
    private val courseRepository: CourseRepository,
    private val questionRepository: QuestionRepository,
    private val attemptRepository: AttemptRepository,
    private val getSubmissionDetailsHelper: GetSubmissionDetailsHelper,
) {
    suspend fun execute(request: Request): Response = coroutineScope {
        runCatching {
            // If this result is a failure, getOrThrow throws here, so none of the dependent
            // lookups below are started.
            val correction = validationsRepository.getCorrection(
                correctionId = request.correctionId,
                forceRefresh = request.forceRefresh,
            ).getOrThrow()
            // Each async block starts at once, so these lookups overlap; awaiting them one after
            // another below does not make them sequential.
            val userRequest = async { userRepository.getUser(correction.graderUserId) }
            val attemptRequest = async {
                attemptRepository.getAttempt(
                    attemptId = correction.attemptId,
                    activityId = null,
                )
            }
            val courseRequest = async { courseRepository.getCourse(correction.courseId.toId()) }
            val questionRequest = async {
                questionRepository.getQuestion(
                    questionId = correction.questionId,
                    activityId = correction.activityId,
                )
            }
            val detailsRequest = async { getSubmissionDetailsHelper.execute(correction.submissionIds) }
            val instructionRequest = async {
                // When the correction carries no instructions id, Success(null) takes the place of
                // the fetch, so the await below yields null without any error.
                correction.correctionInstructionsHtmlUUID?.let { correctionInstructionsHtmlUUID ->
                    validationsRepository.getCorrectionInstructions(correctionInstructionsHtmlUUID)
                } ?: Success(null)
            }
            val user = userRequest.await().getOrThrow()
            val training = attemptRequest.await()?.getOrThrow()
            val course = courseRequest.await().getOrThrow()
            val question = questionRequest.await().getOrThrow()
            val details = detailsRequest.await().getOrThrow()
            // Unlike the other results, a failed instructions fetch does not throw: getOrNull
            // gives null, and an empty string is also turned into null, so instructions is either
            // null or non-empty.
            val instructions = instructionRequest.await().getOrNull().takeIf { it?.isNotEmpty() == true }
            Response.Success(
                correction = correction,
                user = user,
                trainingName = training?.trainingName.orEmpty(),
                courseName = course.name,
                questionDescription = question.description,
                detailedSubmissions = details,
                instructions = instructions,
            )
        }.fold(
            onSuccess = { it },
            onFailure = { error ->
                error.toM360Error().also(M360Error::report)
                    .let(Response::Failure)
            }
        )
    }

    sealed class Response {
        data class Failure(val error: M360Error) : Response()
        data class Success(
            val correction: Correction,
            val user: User,
            val trainingName: String,
            val courseName: String,
            val questionDescription: String?,
            val detailedSubmissions: List<DetailedSubmission>,
            val instructions: String?,
        ) : Response()
    }

    /**
     * forceRefresh defaults to false and is passed only to the correction lookup, not to the other
     * repositories.
     */
    data class Request(
        val correctionId: String,
        val forceRefresh: Boolean = false
    )
}
