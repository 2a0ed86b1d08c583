/*
 * Models the states of a correction detail view as a closed hierarchy: a loading marker, an error
 * that wraps an ErrorUiModel, or content carrying the course, user, question and submission data
 * of one answer. Because the class is sealed, a when expression over it can cover all three cases
 * without an else branch.
 */
package com.m360.mobile.validations.ui.correction

import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.design.ErrorUiModel
import com.m360.mobile.design.M360Color
import com.m360.mobile.richtext.RichText
import com.m360.mobile.util.Id
import com.m360.mobile.util.ui.Image

sealed class CorrectionDetailUiModel {
    /**
     * A single shared instance with no data, so every loading state is the same object.
     */
    object Loading : CorrectionDetailUiModel()

    data class Error(
        val error: ErrorUiModel
    ) : CorrectionDetailUiModel()

    /**
     * Retry visibility and enablement are separate flags, so the button can be shown yet disabled.
     * Because this is a data class, a copy that changes only page gives a new state that compares
     * unequal to the old one.
     */
    data class Content(
        val trainingName: String,
        val courseName: String,
        val courseElementId: Id<CourseElement>,
        val questionType: CourseElement.QuestionType?,
        val courseId: Id<Course>,
        val userName: String,
        val answerDate: String,
        val userImage: Image,
        val questionTitle: String,
        val questionDescription: RichText?,
        val isRetryButtonVisible: Boolean,
        val isRetryButtonEnabled: Boolean,
        val errorMessage: String? = null,
        val instructions: RichText?,
        val submissions: List<Details>,
        val page: Int,
    ) : CorrectionDetailUiModel() {

        /**
         * One entry per submission shown for the answer; page indexes into this list, so it
         * is only valid while the list is non-empty.
         */
        data class Details(
            val answerText: RichText?,
            val answerMediaIds: List<String>,
            val submissionText: String,
            val starRating: StarRatingUiModel?,
            val isEditable: Boolean,
            val result: Result?,
        )

        /**
         * The outcome attached to a submission, which Details leaves null when there is none. It
         * pairs an icon value with label text and an M360Color.
         */
        data class Result(
            val icon: Int,
            val text: String,
            val color: M360Color
        )
    }
}
