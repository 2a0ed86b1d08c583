/*
 * Builds detailed submissions for a list of ids. execute asks getSubmissionDetail for each id in
 * turn. Each detail merges the submission, its messages and its attachments, all fetched from
 * ValidationsRepository.
 */
package com.m360.mobile.validations.core.interactor.helper

import com.m360.mobile.util.Either
import com.m360.mobile.util.asyncCombine
import com.m360.mobile.util.combine
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import com.m360.mobile.validations.core.entity.DetailedSubmission

class GetSubmissionDetailsHelper(
    private val validationsRepository: ValidationsRepository
) {
    data class Success(val detailedSubmissions: List<DetailedSubmission>)
    
    /**
     * Ids are handled in list order, and each lookup finishes before the next starts, because map
     * runs its suspending lambda inline. The per-id results are then folded into one Either
     * holding either the whole list or a Throwable.
     */
    suspend fun execute(submissionIds: List<String>): Either<List<DetailedSubmission>, Throwable> {
        return submissionIds.map { submissionId ->
            getSubmissionDetail(submissionId)
        }.combine()
    }
    
    // Loads the submission parts concurrently and merges them into one result.
    private suspend fun getSubmissionDetail(
        submissionId: String
    ): Either<DetailedSubmission, Throwable> = asyncCombine(
        {
            // All three calls use the same id, so the merged DetailedSubmission only holds parts
            // of one submission.
            validationsRepository.getSubmissionById(submissionId)
        },
        {
            validationsRepository.getSubmissionMessages(submissionId)
        },
        {
            validationsRepository.getSubmissionAttachments(submissionId)
        }
    ) { submission, messages, attachments ->
        DetailedSubmission(
            submission = submission,
            messages = messages,
            attachments = attachments
        )
    }
}
