package com.m360.android.validations.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import com.m360.android.design.compose.theme.M360Theme
import com.m360.android.media.ui.mediapreview.presenter.MediaPreviewListPresenter
import com.m360.android.richtext.RichTextViewOnClickListener
import com.m360.android.util.presenterInViewModel
import com.m360.android.util.repeatWhenStarted
import com.m360.mobile.player.navigation.PlayerRetryNavigator
import com.m360.mobile.validations.ui.correction.LearnerCorrectionDetailPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LearnerCorrectionDetailActivity : AppCompatActivity() {

    /**
     * Read lazily on first use rather than at construction, because intent is not available until
     * the activity is attached. It throws if the extra is absent, so the activity must be launched
     * through createIntent.
     */
    private val correctionId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.extras?.getString(ELEMENT_ID)
            ?: error("Missing intent extra $ELEMENT_ID")
    }
    /**
     * Each presenter is created with the view-model coroutine scope passed into Koin and bound to
     * it.
     */
    private val mediaPresenter: MediaPreviewListPresenter by presenterInViewModel(
        factory = { scope: CoroutineScope ->
            getKoinScope().get<MediaPreviewListPresenter> { parametersOf(scope) }
        },
        binder = { presenter, scope -> presenter.bind(scope) },
    )
    private val presenter: LearnerCorrectionDetailPresenter by presenterInViewModel(
        factory = { scope: CoroutineScope ->
            getKoinScope().get<LearnerCorrectionDetailPresenter> { parametersOf(scope) }
        },
        binder = { presenter, scope -> presenter.bind(scope) },
        // Forwards the presenter's navigation events to the retry navigator
        onBind = { navigation.collect(playerRetryNavigator::navigate) },
    )
    private val playerRetryNavigator: PlayerRetryNavigator by inject()
    private val richTextClickListener: RichTextViewOnClickListener by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be registered before setContent so the media list follows the page model from the
        // first started state; repeatWhenStarted stops collection while the activity is stopped.
        setupMediaPresenter()
        setContent {
            M360Theme {
                LearnerCorrectionDetailPage(
                    pageState = presenter.uiModel.collectAsState(),
                    mediaPreviewState = mediaPresenter.uiModel.collectAsState(),
                    onMediaSelected = { media -> mediaPresenter.onMediaSelected(media.raw) },
                    richTextClickListener = richTextClickListener,
                    onNavigateToSession = {
                        presenter.start(correctionId, fromLearnerCorrectionPage = true)
                    },
                    onNavigateUp = ::finish,
                    onRetry = { presenter.retry(correctionId) },
                    onPullToRefresh = presenter::onPageChange,
                )
            }
        }
    }

    /**
     * Runs on every resume, not only on first creation, so the correction is reloaded each time
     * the user returns, including after a retried session. The page's navigate-to-session callback
     * starts it the same way.
     */
    override fun onResume() {
        super.onResume()
        presenter.start(correctionId, fromLearnerCorrectionPage = true)
    }

    private fun setupMediaPresenter() {
        this.repeatWhenStarted {
            // Null models are dropped and only changed models pass, so the media list is
            // reassigned only when the correction actually changes; collectLatest abandons an
            // assignment still in progress once a newer model arrives.
            presenter.uiModel.mapNotNull { it }
                .distinctUntilChanged()
                .collectLatest { uiModel ->
                    val irMedia = uiModel.media.map { mediaUiModel ->
                        mediaUiModel.raw
                    }
                    mediaPresenter.assign(
                        contentName = uiModel.lastElement.name.toString(),
                        sourceElementId = null,
                        media = irMedia,
                        sourceContentId = uiModel.lastElement.id,
                    )
                }
        }
    }

    companion object {

        private const val ELEMENT_ID = "element_id"

        /**
         * The element id given here is the value later read back as correctionId.
         */
        fun createIntent(context: Context, elementId: String) =
            Intent(context, LearnerCorrectionDetailActivity::class.java).apply {
                putExtra(ELEMENT_ID, elementId)
            }
    }
}
