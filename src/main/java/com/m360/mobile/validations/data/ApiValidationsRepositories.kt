package com.m360.mobile.validations.data

import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.apiCall
import com.m360.mobile.validations.core.boundary.QuestionRepository
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import com.m360.mobile.validations.core.entity.Correction
import com.m360.mobile.validations.core.entity.Submission
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.Serializable

/**
 * A body without "html" decodes with html as null, which getCorrectionInstructions passes on.
 */
@Serializable
private data class ApiHtml(val html: String? = null)

@Serializable
private data class ApiMessage(val text: String)

@Serializable
private data class ApiAttachment(val mediaId: String)

/**
 * The corrections and submissions as the API serves them, asked each time: nothing is kept.
 */
class ApiValidationsRepository(private val client: HttpClient) : ValidationsRepository {

    /**
     * Each path is relative, so it resolves under the client's default API URL. apiCall builds the
     * Either from the block.
     */
    override suspend fun getCorrection(correctionId: String, forceRefresh: Boolean): Either<Correction, Throwable> =
        apiCall { client.get("corrections/$correctionId").body<Correction>() }

    override suspend fun getCorrectionInstructions(uuid: String): Either<String?, Throwable> =
        apiCall { client.get("htmls/$uuid").body<ApiHtml>().html }

    override suspend fun getSubmissionById(submissionId: String): Either<Submission, Throwable> =
        apiCall { client.get("submissions/$submissionId").body<Submission>() }

    /**
     * Keeps the order the API sends. DetailedSubmission uses the first message as the general
     * feedback.
     */
    override suspend fun getSubmissionMessages(submissionId: String): Either<List<String>, Throwable> =
        apiCall { client.get("submissions/$submissionId/messages").body<List<ApiMessage>>().map { it.text } }

    /**
     * Only the media id of each attachment is kept.
     */
    override suspend fun getSubmissionAttachments(submissionId: String): Either<List<String>, Throwable> =
        apiCall { client.get("submissions/$submissionId/attachments").body<List<ApiAttachment>>().map { it.mediaId } }
}

/**
 * The questions as the API serves them.
 */
class ApiQuestionRepository(private val client: HttpClient) : QuestionRepository {

    /**
     * The activityId query parameter is added only when it is not null: "q1" with "a1" asks for
     * "questions/q1?activityId=a1".
     */
    override suspend fun getQuestion(questionId: String, activityId: String?): Either<CourseElement, Throwable> =
        apiCall { client.get("questions/$questionId") { activityId?.let { parameter("activityId", it) } }.body<CourseElement>() }
}
