/*
 * Declares the reads the validations feature needs. Each returns Either, holding the value or the
 * Throwable that stopped it. ApiValidationsRepository and ApiQuestionRepository implement them
 * over the HTTP client.
 */
package com.m360.mobile.validations.core.boundary

import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.util.Either
import com.m360.mobile.validations.core.entity.Correction
import com.m360.mobile.validations.core.entity.Submission

interface ValidationsRepository {
    suspend fun getCorrection(correctionId: String, forceRefresh: Boolean): Either<Correction, Throwable>
    /**
     * The value may be null when the instructions have no HTML.
     */
    suspend fun getCorrectionInstructions(uuid: String): Either<String?, Throwable>
    suspend fun getSubmissionById(submissionId: String): Either<Submission, Throwable>
    suspend fun getSubmissionMessages(submissionId: String): Either<List<String>, Throwable>
    suspend fun getSubmissionAttachments(submissionId: String): Either<List<String>, Throwable>
}

interface QuestionRepository {
    suspend fun getQuestion(questionId: String, activityId: String?): Either<CourseElement, Throwable>
}
