/*
 * Provides Compose pieces of the correction detail screen. The top bar reads the detail state. The
 * rating parts show each criterion's stars and feedback, the average and a general feedback. They
 * are editable or read-only by the model's isEditable flags, and they report edits through
 * callbacks that also receive the criterion. A footer numbers the shown submission.
 */
package com.m360.android.validations.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.m360.android.design.compose.TopBarScrollBehavior
import com.m360.android.design.compose.theme.M360Theme
import com.m360.mobile.util.ui.Strings
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModel
import com.m360.mobile.validations.ui.correction.StarRatingUiModel

/**
 * The training, course, learner and answer date of the correction; the names only while the bar
 * is expanded.
 */
@Composable
fun TopBarContent(state: State<CorrectionDetailUiModel>, scrollBehavior: TopBarScrollBehavior.State) {
    // Any state other than Content draws nothing.
    val content = state.value as? CorrectionDetailUiModel.Content ?: return
    Column {
        Text(content.userName, color = Color.White, style = M360Theme.typography.smallTitle)
        // A collapsedFraction below 1 means the bar is not fully collapsed. For example, at 0.9
        // the extra lines still show, and they vanish only at 1.
        if (scrollBehavior.collapsedFraction < 1f) {
            Text(content.trainingName, color = Color.White)
            Text(content.courseName, color = Color.White)
            Text(content.answerDate, color = Color.White)
        }
    }
}

@Composable
fun RatingElement(
    criterion: StarRatingUiModel.CriterionUiModel,
    onRatingChange: (Int, StarRatingUiModel.CriterionUiModel) -> Unit,
    onFeedbackChange: (String, StarRatingUiModel.CriterionUiModel) -> Unit,
) {
    Column(modifier = Modifier.padding(bottom = 16.dp)) {
        Text(criterion.name, style = M360Theme.typography.bodyBold)
        // A null rating counts as 0. With a rating of 3, stars 1 to 3 are filled and 4 and 5 are
        // hollow. Tapping star n reports n, and taps do nothing when the criterion is not
        // editable.
        Row {
            (1..MAX_RATING).forEach { star ->
                Text(
                    text = if (star <= (criterion.rating ?: 0)) "★" else "☆",
                    modifier = Modifier.clickable(enabled = criterion.isEditable) { onRatingChange(star, criterion) }.padding(4.dp),
                )
            }
        }
        if (criterion.isEditable) {
            // Null feedback shows as empty text. The caller must store the text passed to
            // onFeedbackChange for it to appear.
            TextField(value = criterion.feedback.orEmpty(), onValueChange = { onFeedbackChange(it, criterion) }, modifier = Modifier.fillMaxWidth())
        } else {
            criterion.feedback?.let { Text(it) }
        }
    }
}

@Composable
fun Average(average: Double?, modifier: Modifier = Modifier) {
    // Nothing is drawn without an average. Otherwise the value is formatted with the
    // average_formatted string.
    average?.let { Text(Strings.format("average_formatted", it), modifier = modifier, style = M360Theme.typography.bodyBold) }
}

@Composable
fun GeneralFeedback(generalFeedback: StarRatingUiModel.GeneralFeedbackUiModel?, onGeneralFeedbackChange: (String) -> Unit) {
    generalFeedback ?: return
    Column {
        Text(generalFeedback.title, style = M360Theme.typography.bodyBold)
        if (generalFeedback.isEditable) {
            TextField(value = generalFeedback.text.orEmpty(), onValueChange = onGeneralFeedbackChange, modifier = Modifier.fillMaxWidth())
        } else {
            generalFeedback.text?.let { Text(it) }
        }
    }
}

/**
 * Which submission is shown, as "n / N".
 */
@Composable
fun SubmissionFooter(totalCount: Int, currentPage: Int) {
    // currentPage counts from zero, so page 0 of 3 shows "1 / 3".
    Text("${currentPage + 1} / $totalCount", modifier = Modifier.padding(16.dp))
}

private const val MAX_RATING = 5
