/*
 * Shows a media's PDF as a vertical list of rendered page images. onCreate injects the presenter
 * with Dagger and starts it with the media id from the intent. The presenter then drives the
 * screen through view.setUiModel, which shows a spinner, an error with a retry that calls refresh,
 * or the pages. Pages are rendered on the IO dispatcher and added back on the main thread, and a
 * rendering error is passed to the presenter's onError.
 */
package com.m360.android.media.ui.viewer.pdf.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.m360.android.R
import com.m360.android.media.ui.viewer.pdf.PdfViewerContract
import com.m360.android.media.ui.viewer.pdf.model.PdfViewUiModel
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import dagger.android.AndroidInjection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

/**
 * Shows the PDF of a media, page by page.
 */
class PdfViewerActivity : AppCompatActivity() {

    /**
     * Set by AndroidInjection.inject in onCreate; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var presenter: PdfViewerContract.Presenter

    /**
     * Created in onCreate, so setUiModel must not run before onCreate.
     */
    private lateinit var container: FrameLayout

    internal val view = object : PdfViewerContract.View {
        override fun setUiModel(uiModel: PdfViewUiModel) {
            // Clearing first means each model replaces the last one; for example, the spinner goes
            // away once Content arrives.
            container.removeAllViews()
            when (uiModel) {
                PdfViewUiModel.Loading -> container.addView(ProgressBar(this@PdfViewerActivity))
                PdfViewUiModel.Error -> container.addView(LinearLayout(this@PdfViewerActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(context).apply { setText(R.string.error_occurred) })
                    addView(Button(context).apply {
                        setText(R.string.retry)
                        setOnClickListener { presenter.refresh() }
                    })
                })
                is PdfViewUiModel.Content -> showPages(uiModel.path)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before the presenter is started at the end of onCreate, which needs it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        container = FrameLayout(this).also { setContentView(it) }
        // The extra is null if the intent was not built by createIntent, which always sets it.
        presenter.start(intent.getStringExtra(EXTRA_MEDIA_ID))
    }

    private fun showPages(path: String) {
        val pages = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        container.addView(ScrollView(this).apply { addView(pages) })
        // lifecycleScope cancels the rendering when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // withContext returns every bitmap at once, so no page appears until the whole
                // document has been rendered.
                withContext(Dispatchers.IO) { renderPages(path) }.forEach { page ->
                    pages.addView(ImageView(this@PdfViewerActivity).apply { setImageBitmap(page) })
                }
            } catch (e: Exception) {
                presenter.onError(e)
            }
        }
    }

    private fun renderPages(path: String): List<Bitmap> {
        // PDFBox on Android needs its resource loader initialised before a document is loaded.
        PDFBoxResourceLoader.init(applicationContext)
        // use closes the document after rendering, even when rendering throws. Page indexes start
        // at zero, so a three-page file renders pages 0, 1 and 2.
        return PDDocument.load(File(path)).use { document ->
            val renderer = PDFRenderer(document)
            (0 until document.numberOfPages).map { renderer.renderImage(it) }
        }
    }

    companion object {
        /**
         * This key is shared by createIntent and onCreate, so both must use the same value.
         */
        private const val EXTRA_MEDIA_ID = "media_id"

        fun createIntent(context: Context, mediaId: String): Intent =
            Intent(context, PdfViewerActivity::class.java).putExtra(EXTRA_MEDIA_ID, mediaId)
    }
}
