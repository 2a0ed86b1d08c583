package com.m360.mobile.validations.ui.correction

import com.m360.mobile.util.ui.Strings
import com.m360.mobile.validations.core.entity.Criterion
import com.m360.mobile.validations.core.entity.GeneralFeedback

/**
 * The grading of a submission: its rated criteria, their average and the grader's feedback.
 */
data class StarRatingUiModel(
    val criteria: List<CriterionUiModel>,
    val average: Double?,
    val generalFeedback: GeneralFeedbackUiModel,
    val submissionEnabled: Boolean,
) {
    data class CriterionUiModel(val id: String, val name: String, val rating: Int?, val feedback: String?, val isEditable: Boolean)

    /**
     * [title] already names the grader; [text] is null without feedback.
     */
    data class GeneralFeedbackUiModel(val title: String, val text: String?, val isEditable: Boolean)
}

class StarRatingUiModelMapper {

    /**
     * The grader is named in the feedback's title; the submission is enabled once every criterion
     * is rated.
     */
    fun map(criteria: List<Criterion>, isEditable: Boolean, firstName: String?, generalFeedback: GeneralFeedback): StarRatingUiModel {
        // Every criterion takes the same [isEditable] as the feedback.
        val criterionUiModels = criteria.map { CriterionUiModel(it.id, it.name, it.rating, it.feedback, isEditable) }
        // Starts with no average and submission disabled, and updateAverage then fills both. A
        // null first name is formatted as an empty string.
        return updateAverage(
            StarRatingUiModel(
                criteria = criterionUiModels,
                average = null,
                generalFeedback = StarRatingUiModel.GeneralFeedbackUiModel(
                    title = Strings.format("general_feedback_title_formatted", firstName.orEmpty()),
                    text = generalFeedback.text,
                    isEditable = isEditable,
                ),
                submissionEnabled = false,
            ),
        )
    }

    /**
     * The average of the criteria rated so far, none when no criterion is rated.
     */
    fun updateAverage(starRating: StarRatingUiModel): StarRatingUiModel {
        // Ratings 4, null and 5 give an average of 4.5 with submission disabled. With no criteria
        // at all, the average is null and submission is enabled, since all() holds on an empty
        // list.
        val ratings = starRating.criteria.mapNotNull { it.rating }
        return starRating.copy(
            average = ratings.takeIf { it.isNotEmpty() }?.average(),
            submissionEnabled = starRating.criteria.all { it.rating != null },
        )
    }
}

private typealias CriterionUiModel = StarRatingUiModel.CriterionUiModel
