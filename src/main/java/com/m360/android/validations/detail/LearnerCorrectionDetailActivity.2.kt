package com.m360.android.validations.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.m360.android.design.compose.M360CollapsingTopBar
import com.m360.android.design.compose.TopBarScrollBehavior
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.richtext.RichTextView
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaPreview
import com.m360.mobile.util.Id
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModel

@Composable
private fun LearnerCorrectionDetailPage(
    state: State<CorrectionDetailUiModel>,
    mediaPreviewsState: State<List<MediaPreview>>,
    onMediaSelected: (Id<Media>) -> Unit,
    richTextViewClickListener: RichTextView.OnClickListener,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onRetryClicked: () -> Unit,
    onPageChange: (Int) -> Unit,
) {
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    // Heights are converted from dp to pixels with the current density because the scroll behavior
    // works in pixels.
    val minTopBarHeight = with(density) { 56.dp.toPx() }
    val maxTopBarHeight = with(density) { 164.dp.toPx() }
    // The same scroll state drives both the collapse range and the content, so the bar collapses
    // between 56dp and 164dp as the page scrolls.
    val scrollBehaviour = TopBarScrollBehavior.create(minTopBarHeight, maxTopBarHeight, scroll)
    // Nested scrolling lets scroll deltas from the content reach the top bar's behavior before the
    // content consumes them.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehaviour.nestedScrollConnection),
        topBar = {
            M360Theme(true) {
                M360CollapsingTopBar(
                    modifier = Modifier.fillMaxWidth(),
                    scrollBehavior = scrollBehaviour.state,
                    navigationIcon = onBack,
                ) {
                    TopBarContent(
                        state = state,
                        scrollBehavior = scrollBehaviour.state,
                    )
                }
            }
        },
    ) { paddingValues ->
        when (val currentState = state.value) {
            CorrectionDetailUiModel.Loading -> {
                // Each branch applies the scaffold padding so nothing is drawn under the top bar.
                DetailLoading(modifier = Modifier.padding(paddingValues))
            }

            is CorrectionDetailUiModel.Content -> DetailContent(
                content = currentState,
                mediaPreviews = mediaPreviewsState.value,
                onMediaSelected = onMediaSelected,
                richTextViewClickListener = richTextViewClickListener,
                modifier = Modifier.padding(paddingValues),
                onRetry = onRetryClicked,
                onPageChange = onPageChange,
            )

            is CorrectionDetailUiModel.Error -> DetailError(
                error = currentState,
                onRetry = onRetry,
                modifier = Modifier.padding(paddingValues)
            )

            else -> Unit

        }
    }
}
