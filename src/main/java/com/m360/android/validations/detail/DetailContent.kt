/*
 * Renders the correction detail screen for a question's submissions in Jetpack Compose, along with
 * its loading, error and error-banner states. DetailContent shows a horizontal pager with one
 * scrollable page per submission. Each page holds the question card, the answer media and text,
 * the result, the instructions, the star-rating criteria, the average, the general feedback and
 * the three result buttons. The pager opens on the last submission; later page changes are stored
 * in a remembered int, passed to onPageChange and fed to the footer as currentPage. A white bottom
 * column with the retry button and the submission footer is laid over the pager, and each page
 * adds trailing space so its end can scroll clear of it.
 */
package com.m360.android.validations.detail

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.m360.android.design.compose.AnimatedBanner
import com.m360.android.design.compose.Banner
import com.m360.android.design.compose.M360Button
import com.m360.android.design.compose.M360ButtonStyle
import com.m360.android.design.compose.placeholder.ErrorPlaceholderView
import com.m360.android.design.compose.placeholder.LoadingView
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.design.compose.theme.toCompose
import com.m360.android.media.ui.mediapreview.view.MediaPreviewContainerView
import com.m360.android.richtext.RichTextComposeView
import com.m360.android.richtext.RichTextView
import com.m360.android.validations.R
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaPreview
import com.m360.mobile.richtext.RichText
import com.m360.mobile.util.Id
import com.m360.mobile.validations.core.entity.Submission
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModel
import com.m360.mobile.validations.ui.correction.StarRatingUiModel
import kotlinx.coroutines.flow.drop

/**
 * Page i of the pager shows model.submissions[i], while the question, instructions and retry flags
 * come from the shared model. The callbacks default to no-ops, so callers can leave out the ones
 * they do not handle.
 */
@Composable
fun DetailContent(
    model: CorrectionDetailUiModel.Content,
    mediaPreviews: List<MediaPreview>,
    onMediaSelected: (Id<Media>) -> Unit,
    richTextViewClickListener: RichTextView.OnClickListener,
    modifier: Modifier = Modifier,
    onResultClick: (Submission.Status) -> Unit = {},
    onRetryClicked: () -> Unit = {},
    onRatingChange: (Int, StarRatingUiModel.CriterionUiModel) -> Unit = { _, _ -> },
    onFeedbackChange: (String, StarRatingUiModel.CriterionUiModel) -> Unit = { _, _ -> },
    onGeneralFeedbackChange: (String) -> Unit = {},
    onPageChange: (Int) -> Unit = {},
) {
    // Holds the last recorded page across recompositions and starts at the final index; for
    // example, 3 submissions give page 2. rememberPagerState reads its initialPage only when the
    // state is created, but this value is rewritten on every page change and is what the footer
    // reads.
    val pagerStateInitialPage = remember {
        mutableIntStateOf(model.submissions.size - 1)
    }
    val pagerState = rememberPagerState(
        initialPage = pagerStateInitialPage.intValue,
    ) {
        model.submissions.size
    }
    // Keyed on pagerState, so one collector runs for the life of that state rather than restarting
    // on recomposition. snapshotFlow emits the current page at once and then on each change.
    // Dropping that first value means onPageChange and the stored page react only to moves away
    // from the starting page.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .drop(1) // Initialization
            .collect { page ->
                pagerStateInitialPage.intValue = page
                onPageChange(page)
            }
    }
    Box(
        modifier = modifier.fillMaxSize(),
    ) {

        // Scroll state is remembered inside each page's content, so each submission page scrolls
        // on its own.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            val content = model.submissions[page]
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(state = rememberScrollState())
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Question(
                    questionTitle = model.questionTitle,
                    text = model.questionDescription,
                    richTextViewOnClickListener = richTextViewClickListener,
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 16.dp)
                        .fillMaxWidth(),
                )
                Text(
                    text = stringResource(R.string.answer_title),
                    modifier = Modifier.padding(end = 8.dp).fillMaxWidth(),
                    color = M360Theme.colors.foregroundNeutralRegular,
                    textAlign = TextAlign.Start,
                    style = M360Theme.typography.smallTitle,
                )
                // Keeps only the previews whose raw id is listed in this submission's
                // answerMediaIds; for example, previews a, b and c with answerMediaIds [b] leave
                // only b.
                val answerMediaPreviews =
                    mediaPreviews.filter { it.id.raw in content.answerMediaIds }
                MediaPreviewContainerView(
                    mediaPreviews = answerMediaPreviews,
                    onMediaSelected = onMediaSelected,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                )
                RichTextComposeView(
                    text = content.answerText,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    onClickListener = richTextViewClickListener,
                )
                Divider(
                    modifier = Modifier.padding(top = 24.dp, bottom = 32.dp),
                    color = M360Theme.colors.borderRegular,
                    thickness = 1.dp,
                )
                Text(
                    text = content.submissionText,
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .fillMaxWidth(),
                    color = M360Theme.colors.foregroundNeutralRegular,
                    textAlign = TextAlign.Start,
                    style = M360Theme.typography.mediumCaptionBold,
                )
                // The result row is drawn only when the submission carries a result.
                content.result?.let {
                    Result(result = it)
                }
                Spacer(modifier = Modifier.height(32.dp))
                Instructions(model.instructions, richTextViewClickListener)
                // Criteria are drawn only when the submission has a star rating. Each rating or
                // feedback edit goes back to the caller together with the criterion it belongs to.
                content.starRating?.criteria?.forEach { criterion ->
                    RatingElement(
                        criterion = criterion,
                        onRatingChange = onRatingChange,
                        onFeedbackChange = onFeedbackChange,
                    )
                }
                Average(
                    average = content.starRating?.average,
                    modifier = Modifier.padding(bottom = 24.dp),
                )
                val generalFeedback = content.starRating?.generalFeedback
                // The divider above the general feedback appears when the feedback is editable or
                // already has text. Traced: with no star rating, generalFeedback is null,
                // isEditable == true is false and !isNullOrEmpty() is false, so there is no
                // divider. Read-only feedback with text still shows the divider.
                if (
                    generalFeedback?.isEditable == true ||
                    !generalFeedback?.text.isNullOrEmpty()
                ) {
                    Divider(
                        modifier = Modifier.padding(bottom = 24.dp),
                        color = M360Theme.colors.borderRegular,
                        thickness = 1.dp,
                    )
                }
                GeneralFeedback(
                    generalFeedback = generalFeedback,
                    onGeneralFeedbackChange = onGeneralFeedbackChange,
                )
                Spacer(modifier = Modifier.height(32.dp))
                // With no star rating, the buttons default to enabled. They are shown only when
                // the submission is editable.
                ButtonsContainer(
                    isEnabled = content.starRating?.submissionEnabled ?: true,
                    isVisible = content.isEditable,
                    onResultClick = onResultClick,
                )
                // Trailing room lets the end of the page scroll above the overlaid bottom column.
                // The extra 68 dp is added only when the submission footer is also drawn, which
                // matches the condition used further down.
                Spacer(modifier = Modifier.height(54.dp)) // Bottom 0
                if (model.submissions.size > 1) { // Has footer
                    Spacer(modifier = Modifier.height(68.dp))
                }

            }
        }
        // Declared after the pager inside the same Box, so it is drawn on top of the pages, pinned
        // to the bottom edge. The white background hides the content that scrolls beneath it. It
        // appears when the retry button or the submission footer has something to show.
        if (model.isRetryButtonVisible || model.submissions.size > 1) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = M360Theme.colors.borderRegular,
                )
                // The retry button can be visible but disabled, since visibility and enablement
                // come from separate model flags.
                if (model.isRetryButtonVisible) {
                    M360Button(
                        onClick = onRetryClicked,
                        text = stringResource(R.string.retry),
                        style = M360ButtonStyle.Primary,
                        isEnabled = model.isRetryButtonEnabled,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                    )
                }
                // Reads the remembered page rather than pagerState, so the footer changes once the
                // collector above has stored the new page. It starts at the last index, which
                // matches the pager's initial page.
                if (model.submissions.size > 1) {
                    SubmissionFooter(
                        totalCount = model.submissions.size,
                        currentPage = pagerStateInitialPage.intValue,
                    )
                }
            }
        }
    }

}

/**
 * Draws nothing when there are no instructions. Otherwise it draws a title, the rich text and 32
 * dp of trailing space, so that gap disappears along with the block.
 */
@Composable
private fun Instructions(
    text: RichText?,
    listener: RichTextView.OnClickListener,
) {
    text?.let {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.instructions_title),
                color = M360Theme.colors.foregroundNeutralRegular,
                style = M360Theme.typography.bodyBold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            RichTextComposeView(text = text, onClickListener = listener)
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Places the optional result icon beside the result label, which is upper-cased and coloured with
 * the result's own colour after conversion for Compose.
 */
@Composable
private fun Result(result: CorrectionDetailUiModel.Content.Result) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier,
    ) {
        ResultIcon(
            resultIcon = result.icon,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = result.text.uppercase(),
            modifier = Modifier
                .fillMaxWidth(),
            color = result.color.toCompose(),
            textAlign = TextAlign.Start,
            style = M360Theme.typography.smallTitle,
        )
    }
}

/**
 * Draws a card with the title above the rich-text description. The column's bottom padding is 0 dp
 * when a description is present and 16 dp when it is null. A null text is still passed on to
 * RichTextComposeView.
 */
@Composable
fun Question(
    questionTitle: String,
    text: RichText?,
    richTextViewOnClickListener: RichTextView.OnClickListener,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier,
        elevation = 4.dp,
        shape = RoundedCornerShape(4.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = if (text != null) 0.dp else 16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = questionTitle,
                color = M360Theme.colors.foregroundNeutralBold,
                style = M360Theme.typography.bodyBold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            RichTextComposeView(
                text = text,
                onClickListener = richTextViewOnClickListener,
            )
        }
    }
}

/**
 * Only a Content state carries an error message; any other state, or a null message, keeps the
 * banner hidden. The box fills the screen and aligns the banner to the bottom centre.
 */
@Composable
fun DetailErrorBanner(state: State<CorrectionDetailUiModel>, onErrorMessageShown: () -> Unit) {
    val errorMessage = (state.value as? CorrectionDetailUiModel.Content)?.errorMessage
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        AnimatedBanner(isVisible = errorMessage != null) {
            errorMessage?.let {
                Banner(
                    text = it,
                )
                // Keyed on a constant, so it does not rerun on recomposition while this branch
                // stays composed. It reports the current message as shown through
                // onErrorMessageShown.
                LaunchedEffect(key1 = "banner", block = { onErrorMessageShown() })
            }
        }
    }
}
/**
 * Fills the given space, centres the error placeholder and passes onRetry straight to it.
 */
@Composable
fun DetailError(uiModel: CorrectionDetailUiModel.Error, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        ErrorPlaceholderView(
            error = uiModel.error,
            onRetry = onRetry,
        )
    }
}

/**
 * Fills the given space and centres a loading indicator.
 */
@Composable
fun DetailLoading(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        LoadingView()
    }
}

/**
 * Draws nothing when no drawable id is given. The id must be a drawable resource, as the
 * annotation requires.
 */
@Composable
fun ResultIcon(@DrawableRes resultIcon: Int?, modifier: Modifier = Modifier) {
    resultIcon?.let {
        Image(
            painter = painterResource(id = it),
            contentDescription = "Result Icon",
            modifier = modifier,
        )
    }
}

/**
 * Nothing is drawn unless isVisible is true. From left to right, the buttons send Failure, ToRetry
 * and Success to onResultClick, with 40 dp between them. When isEnabled is false, each button
 * switches to its disabled drawable.
 */
@Composable
private fun ButtonsContainer(
    isEnabled: Boolean,
    isVisible: Boolean,
    onResultClick: (Submission.Status) -> Unit,
) {
    if (isVisible) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            val failureIcon = if (isEnabled) R.drawable.ic_failure else R.drawable.ic_failure_disabled
            ResultButton(failureIcon, "Failure Icon", isEnabled, stringResource(R.string.reject_result)) {
                onResultClick(Submission.Status.Failure)
            }
            Spacer(modifier = Modifier.width(40.dp))
            val retryIcon = if (isEnabled) R.drawable.ic_to_retry else R.drawable.ic_to_retry_disabled
            ResultButton(retryIcon, "Retry Icon", isEnabled, stringResource(R.string.try_again_result)) {
                onResultClick(Submission.Status.ToRetry)
            }
            Spacer(modifier = Modifier.width(40.dp))
            val checkedIcon = if (isEnabled) R.drawable.ic_success else R.drawable.ic_success_disabled
            ResultButton(checkedIcon, "Success Icon", isEnabled, stringResource(R.string.validate_result)) {
                onResultClick(Submission.Status.Success)
            }
        }
    }
}

/**
 * Stacks the icon button above a centred label. Passing isEnabled to IconButton blocks clicks when
 * it is false, and the label then switches to the disabled text colour so both parts show the same
 * state. The 48 dp image is fitted inside the button with horizontal padding of 8 dp.
 */
@Composable
private fun ResultButton(
    @DrawableRes resId: Int,
    contentDescription: String,
    isEnabled: Boolean,
    text: String,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.padding(horizontal = 8.dp),
            enabled = isEnabled,
        ) {
            Image(
                painter = painterResource(id = resId),
                contentDescription = contentDescription,
                modifier = Modifier.size(48.dp),
                contentScale = ContentScale.Fit,
            )
        }
        Text(
            text = text,
            modifier = Modifier
                .padding(top = 4.dp),
            color = if (isEnabled) M360Theme.colors.foregroundNeutralRegular else M360Theme.colors.foregroundNeutralDisabled,
            textAlign = TextAlign.Center,
            style = M360Theme.typography.bodyBold,
        )
    }
}
