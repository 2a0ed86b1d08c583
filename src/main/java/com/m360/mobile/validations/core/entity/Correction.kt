package com.m360.mobile.validations.core.entity

import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import com.m360.mobile.util.ui.Strings
import kotlinx.serialization.Serializable

/**
 * The correction of a learner's answer to a question, with the learner's submissions.
 */
@Serializable
data class Correction(
    val courseId: String,
    val questionId: String,
    val activityId: String? = null,
    val attemptId: String,
    val graderUserId: Id<User>,
    val questionTitle: String,
    val questionType: CourseElement.QuestionType? = null,
    val answerDate: Timestamp,
    val correctionInstructionsHtmlUUID: String? = null,
    val submissionIds: List<String>,
)

/**
 * Absent fields fall back to their defaults, so partial bodies still decode.
 */
@Serializable
data class Submission(
    val id: String,
    val status: Status? = null,
    val text: String? = null,
    val mediaIds: List<String> = emptyList(),
    val criteria: List<Criterion> = emptyList(),
) {
    /**
     * Null when the API sends no status; a name outside these four fails decoding.
     */
    enum class Status { ToAssess, Success, Failure, ToRetry }
}

/**
 * [rating] is null until graded. StarRatingUiModelMapper averages only the rated criteria.
 */
@Serializable
data class Criterion(val id: String, val name: String, val rating: Int? = null, val feedback: String? = null)

/**
 * [text] is null when the submission has no messages.
 */
data class GeneralFeedback(val text: String?)

/**
 * A submission with its messages and attached media ids.
 */
data class DetailedSubmission(
    val submission: Submission,
    val messages: List<String>,
    val attachments: List<String>,
) {
    /**
     * Read through from [submission] each time, so the two never differ.
     */
    val criteria: List<Criterion> get() = submission.criteria

    /** The general feedback is the first message on the submission. */
    val generalFeedback: GeneralFeedback get() = GeneralFeedback(messages.firstOrNull())
}

/**
 * "Submission n of N" for the [number]th of [ids].
 */
fun mapSubmissionText(ids: List<String>, number: Int): String = Strings.format("submission_number_formatted", number, ids.size)
