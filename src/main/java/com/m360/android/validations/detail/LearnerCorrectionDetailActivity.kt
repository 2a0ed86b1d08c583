package com.m360.android.validations.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.m360.android.design.compose.M360CollapsingTopBar
import com.m360.android.design.compose.TopBarScrollBehavior
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.media.ui.mediapreview.presenter.MediaPreviewListPresenter
import com.m360.android.richtext.RichTextView
import com.m360.android.richtext.RichTextViewOnClickListener
import com.m360.android.util.presenterInViewModel
import com.m360.android.util.repeatWhenStarted
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaPreview
import com.m360.mobile.player.navigation.PlayerRetryNavigator
import com.m360.mobile.util.Id
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModel
import com.m360.mobile.validations.ui.correction.LearnerCorrectionDetailPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Shows a single learner correction, whose id comes from the launching intent, as a Compose page.
 * It drives two presenters: one for the correction itself and one for media previews of the
 * answers. The media presenter is fed from the correction presenter's content.
 */
class LearnerCorrectionDetailActivity : AppCompatActivity() {

    /**
     * Read on first use and cached. A missing extra throws IllegalStateException instead of
     * loading with no id. It is only read from onResume and UI callbacks.
     */
    private val correctionId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.extras?.getString(ELEMENT_ID)
            ?: error("Missing intent extra $ELEMENT_ID")
    }
    /**
     * Built from the activity's Koin scope, with the coroutine scope supplied by
     * presenterInViewModel passed as its parameter. It only gets media ids when
     * setupMediaPresenter assigns them.
     */
    private val mediaPresenter: MediaPreviewListPresenter by presenterInViewModel(
        factory = { scope: CoroutineScope ->
            getKoinScope().get<MediaPreviewListPresenter> { parametersOf(scope) }
        },
    )
    /**
     * Built the same way as the media presenter, but it also has an onBind hook that collects the
     * presenter's navigation.
     */
    private val presenter: LearnerCorrectionDetailPresenter by presenterInViewModel(
        factory = { scope: CoroutineScope ->
            getKoinScope().get<LearnerCorrectionDetailPresenter> { parametersOf(scope) }
        },
        // Forwards the presenter's navigation events to the retry navigator
        onBind = { navigation.collect(playerRetryNavigator::navigate) },
    )
    /**
     * Injected lazily. It is only used inside the presenter's onBind navigation collection.
     */
    private val playerRetryNavigator: PlayerRetryNavigator by inject()
    private val richTextClickListener: RichTextViewOnClickListener by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the media sync before the UI is set, so previews follow every content model
        // the presenter emits.
        setupMediaPresenter()
        setContent {
            M360Theme {
                // Both presenters' uiModel flows become Compose State. Retry from the error screen
                // restarts loading with forceRefresh, while retry inside content calls the
                // presenter's separate retry path.
                LearnerCorrectionDetailPage(
                    state = presenter.uiModel.collectAsState(),
                    mediaPreviewsState = mediaPresenter.uiModel.collectAsState(),
                    onMediaSelected = { media -> mediaPresenter.onMediaSelected(media.raw) },
                    richTextViewClickListener = richTextClickListener,
                    onRetry = {
                        presenter.start(correctionId, forceRefresh = true)
                    },
                    onBack = ::finish,
                    onRetryClicked = { presenter.retry(correctionId) },
                    onPageChange = presenter::onPageChange,
                )
            }
        }
    }

    /**
     * Loading starts here rather than in onCreate, so the first display and every return to the
     * screen force a fresh fetch of the correction.
     */
    override fun onResume() {
        super.onResume()
        presenter.start(correctionId, forceRefresh = true)
    }

    /**
     * Keeps the media presenter aligned with the displayed correction.
     */
    private fun setupMediaPresenter() {
        this.repeatWhenStarted {
            // Only Content models are used. distinctUntilChanged skips re-assigning when an equal
            // model is re-emitted, and collectLatest drops an assignment still running when a
            // newer model arrives. For example, submissions with media [a, b] and [b, c] give the
            // distinct list [a, b, c].
            presenter.uiModel.mapNotNull { it as? CorrectionDetailUiModel.Content }
                .distinctUntilChanged()
                .collectLatest { uiModel ->
                    val mediaIds = uiModel.submissions.flatMap { it.answerMediaIds }.distinct()
                    mediaPresenter.assign(
                        contentName = uiModel.questionTitle,
                        sourceElementId = null,
                        media = mediaIds,
                        sourceContentId = uiModel.courseElementId.raw,
                    )
                }
        }
    }

    companion object {

        /**
         * Extra key shared by createIntent and the correctionId lookup, so both must use this
         * constant.
         */
        private const val ELEMENT_ID = "element_id"

        /**
         * Builds the only intent shape this activity reads: the element id is stored under
         * ELEMENT_ID and later read as correctionId.
         */
        fun createIntent(context: Context, elementId: String) =
            Intent(context, LearnerCorrectionDetailActivity::class.java).apply {
                putExtra(ELEMENT_ID, elementId)
            }
    }
}

/**
 * Lays out a collapsing top bar above a body chosen from the current correction state. All user
 * actions are passed up as callbacks.
 */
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
    // Top bar heights are given in dp and converted to pixels for the current screen density. At
    // density 2.0 this gives 112px collapsed and 328px expanded.
    val minTopBarHeight = with(density) { 56.dp.toPx() }
    val maxTopBarHeight = with(density) { 164.dp.toPx() }
    // The behavior is tied to the remembered scroll state. The nestedScroll modifier on Scaffold
    // lets scrolling in the body drive the bar's collapse.
    val scrollBehaviour = TopBarScrollBehavior.create(minTopBarHeight, maxTopBarHeight, scroll)
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehaviour.nestedScrollConnection),
        topBar = {
            M360Theme(true) {
                M360CollapsingTopBar(
                    modifier = Modifier.fillMaxWidth(),
                    scrollBehavior = scrollBehaviour.state,
                    navigationIcon = onBack,
                ) {
                    // The bar content reads the same correction state and the collapse state, so
                    // its layout can follow both.
                    TopBarContent(
                        state = state,
                        scrollBehavior = scrollBehaviour.state,
                    )
                }
            }
        },
    ) { paddingValues ->
        when (val currentState = state.value) {
            // Loading is matched by value, while Content and Error are matched by type. Each
            // branch applies the Scaffold padding so the body sits below the top bar.
            CorrectionDetailUiModel.Loading -> {
                DetailLoading(modifier = Modifier.padding(paddingValues))
            }

            is CorrectionDetailUiModel.Content -> DetailContent(
                model = currentState,
                mediaPreviews = mediaPreviewsState.value,
                onMediaSelected = onMediaSelected,
                richTextViewClickListener = richTextViewClickListener,
                modifier = Modifier.padding(paddingValues),
                onRetryClicked = onRetryClicked,
                onPageChange = onPageChange,
            )

            is CorrectionDetailUiModel.Error -> DetailError(
                uiModel = currentState,
                onRetry = onRetry,
                modifier = Modifier.padding(paddingValues)
            )
        }
    }
}
