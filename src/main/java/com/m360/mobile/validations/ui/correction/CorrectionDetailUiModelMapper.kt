/*
 * Builds the correction screen's Content model from a successful fetch, with one Details entry per
 * submission, and wraps failures in the Error model. The editing methods updateAverage,
 * updateElement and updateGeneralFeedback each rebuild only the last submission's star rating.
 * They all pass through updateSubmission, which swaps in a copy of that entry, so every edit
 * returns a new Content instead of mutating the old one. Only a submission whose status is
 * ToAssess is marked editable.
 */
package com.m360.mobile.validations.ui.correction

import com.m360.mobile.design.Colors
import com.m360.mobile.design.ErrorUiModelMapper
import com.m360.mobile.richtext.RichTextUiModelMapper
import com.m360.mobile.user.ui.image.UserImageFactory
import com.m360.mobile.util.toId
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.ui.Drawables
import com.m360.mobile.util.ui.Strings
import com.m360.mobile.util.ui.formatShortDate
import com.m360.mobile.validations.core.entity.Criterion
import com.m360.mobile.validations.core.entity.DetailedSubmission
import com.m360.mobile.validations.core.entity.GeneralFeedback
import com.m360.mobile.validations.core.entity.Submission
import com.m360.mobile.validations.core.entity.mapSubmissionText
import com.m360.mobile.validations.core.interactor.GetCorrectionInteractor

class CorrectionDetailUiModelMapper(
    private val userImageFactory: UserImageFactory,
    private val uiModelMapper: ErrorUiModelMapper,
    private val starRatingUiModelMapper: StarRatingUiModelMapper,
    private val richTextUiModelMapper: RichTextUiModelMapper,
) {
    /**
     * The screen opens on the newest submission because page is the last index: three submissions
     * give page 2, and an empty list gives -1.
     */
    fun map(success: GetCorrectionInteractor.Response.Success): CorrectionDetailUiModel.Content {
        // The learner's first name is handed to every submission's star rating.
        val details = success.detailedSubmissions.toDetails(success.user.firstName)
        return CorrectionDetailUiModel.Content(
            trainingName = success.trainingName,
            courseName = success.courseName,
            courseElementId = success.correction.questionId.toId(),
            questionType = success.correction.questionType,
            courseId = success.correction.courseId.toId(),
            userName = success.user.name.orEmpty(),
            answerDate = Strings.format(
                "correction_answered_format",
                success.correction.answerDate.formatShortDate(),
            ),
            userImage = userImageFactory.getPortrait(success.user.id),
            questionTitle = success.correction.questionTitle,
            questionDescription = success.questionDescription?.let { richTextUiModelMapper.map(it) },
            isRetryButtonVisible = false,
            isRetryButtonEnabled = false,
            instructions = success.instructions?.let { richTextUiModelMapper.map(it) },
            submissions = details,
            // Open on the latest submission
            page = details.size - 1,
        )
    }

    /**
     * All ids are collected before mapping so mapSubmissionText sees the full list along with a
     * 1-based position; the second of three submissions passes 2.
     */
    private fun List<DetailedSubmission>.toDetails(firstName: String?): List<CorrectionDetailUiModel.Content.Details> {
        val ids = map { it.submission.id }
        return mapIndexed { index, it ->
            val isEdited = it.submission.status == Submission.Status.ToAssess
            CorrectionDetailUiModel.Content.Details(
                answerText = it.submission.text?.let { richTextUiModelMapper.map(it) },
                answerMediaIds = it.submission.mediaIds,
                submissionText = mapSubmissionText(ids, index + 1),
                starRating = mapStarRating(
                    criteria = it.criteria,
                    generalFeedback = it.generalFeedback,
                    isEditable = isEdited,
                    firstName = firstName
                ),
                result = getResult(it.submission.status),
                isEditable = isEdited,
            )
        }
    }

    /**
     * Only the three final statuses get an icon, label and colour; ToAssess and a missing status
     * show no result badge.
     */
    fun getResult(status: Submission.Status?): CorrectionDetailUiModel.Content.Result? = when (status) {
        Submission.Status.Failure -> CorrectionDetailUiModel.Content.Result(
            icon = Drawables.getRes("ic_failure"),
            text = Strings.format("rejected"),
            color = Colors.foregroundCritical,
        )

        Submission.Status.Success -> CorrectionDetailUiModel.Content.Result(
            icon = Drawables.getRes("ic_success"),
            text = Strings.format("validated"),
            color = Colors.foregroundSuccess,
        )

        Submission.Status.ToRetry -> CorrectionDetailUiModel.Content.Result(
            icon = Drawables.getRes("ic_retry"),
            text = Strings.format("try_again"),
            color = Colors.foregroundWarning,
        )

        Submission.Status.ToAssess -> null
        null -> null
    }

    /**
     * Reorders the arguments for starRatingUiModelMapper.map, which takes generalFeedback last.
     */
    fun mapStarRating(
        criteria: List<Criterion>,
        generalFeedback: GeneralFeedback,
        isEditable: Boolean,
        firstName: String?,
    ): StarRatingUiModel = starRatingUiModelMapper.map(criteria, isEditable, firstName, generalFeedback)

    /**
     * Error text and presentation come entirely from ErrorUiModelMapper.
     */
    fun map(error: M360Error): CorrectionDetailUiModel.Error = CorrectionDetailUiModel.Error(uiModelMapper.mapError(error))

    /**
     * Only the last submission is recalculated, and last() throws on an empty list; a null star
     * rating stays null.
     */
    fun updateAverage(content: CorrectionDetailUiModel.Content): CorrectionDetailUiModel.Content {
        val newStarRating = content.submissions.last().starRating?.let { starRatingUiModelMapper.updateAverage(it) }
        return updateSubmission(content, newStarRating)
    }

    fun updateElement(
        content: CorrectionDetailUiModel.Content,
        updated: StarRatingUiModel.CriterionUiModel,
    ): CorrectionDetailUiModel.Content {
        // Replaces every criterion whose id matches updated; if none matches, the criteria come
        // back unchanged but the submission is still copied.
        val newStarRating = content.submissions.last().starRating?.let {
            it.copy(
                criteria = it.criteria.map { element ->
                    if (element.id == updated.id) updated else element
                }
            )
        }
        return updateSubmission(content, newStarRating)
    }


    fun updateGeneralFeedback(content: CorrectionDetailUiModel.Content, newValue: String): CorrectionDetailUiModel.Content {
        // Only the feedback text changes; the other fields of generalFeedback are kept by copy.
        val newStarRating = content.submissions.last().starRating?.let {
            it.copy(generalFeedback = it.generalFeedback.copy(text = newValue))
        }
        return updateSubmission(content, newStarRating)
    }

    /**
     * dropLast(1) plus the new element keeps the list's size and order, so [a, b, c] becomes [a,
     * b, c'] and earlier submissions are untouched.
     */
    private fun updateSubmission(
        uiModel: CorrectionDetailUiModel.Content,
        starRatingUiModel: StarRatingUiModel?,
    ): CorrectionDetailUiModel.Content {
        val newElement = uiModel.submissions.last().copy(starRating = starRatingUiModel)
        return uiModel.copy(submissions = uiModel.submissions.dropLast(1) + newElement)
    }
}
