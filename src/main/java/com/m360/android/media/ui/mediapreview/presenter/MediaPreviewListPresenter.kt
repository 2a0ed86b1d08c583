package com.m360.android.media.ui.mediapreview.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.mobile.media.core.boundary.MediaRepository
import com.m360.mobile.media.core.entity.MediaPreview
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import com.m360.mobile.util.network.UrlConfigProvider
import com.m360.mobile.util.toId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The previews of a content's media, and what a tap on one opens.
 */
class MediaPreviewListPresenter(
    uiScope: CoroutineScope,
    private val mediaRepository: MediaRepository,
    private val urlConfigProvider: UrlConfigProvider,
    private val context: Context,
) : CoroutineScope by uiScope {

    /**
     * Empty until the first load of assign ends.
     */
    private val _uiModel = MutableStateFlow<List<MediaPreview>>(emptyList())
    val uiModel = KmpStateFlow(_uiModel)

    /**
     * Shows the previews of [media], the ids of the media of [sourceContentId]; a media that can't
     * be loaded is reported and left out.
     */
    fun assign(contentName: String, sourceElementId: String?, media: List<String>, sourceContentId: String) {
        launch {
            // The list is set once, after every media is tried, in the order of media.
            _uiModel.value = media.mapNotNull { id ->
                mediaRepository.getMedia(id.toId()).fold(
                    { MediaPreview(it.id, it.name, it.extension) },
                    { error -> error.toM360Error().report(); null },
                )
            }
        }
    }

    /**
     * A PDF opens in the app's viewer, any other media in the app that takes its content URL.
     */
    fun onMediaSelected(mediaId: String) {
        // An id not in the list counts as not a PDF. The match is exact, so "PDF" opens outside
        // too.
        val intent = if (_uiModel.value.firstOrNull { it.id.raw == mediaId }?.extension == "pdf") {
            PdfViewerActivity.createIntent(context, mediaId)
        } else {
            // For id abc the URL is apiUrl followed by /medias/abc/content.
            Intent(Intent.ACTION_VIEW, Uri.parse("${urlConfigProvider.apiUrl()}/medias/$mediaId/content"))
        }
        // NEW_TASK lets the start work when context is not an Activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
