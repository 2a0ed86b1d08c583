/*
 * Loads a PDF for a media id on the UI coroutine scope and sends each state change to the view.
 * Assigning uiModel is the only route to the view, because the observable delegate forwards every
 * new value. refresh does nothing until start has received a non-null id, since it reuses the
 * stored mediaId.
 */
package com.m360.android.media.ui.viewer.pdf.presenter

import com.m360.android.media.ui.viewer.pdf.PdfViewerContract
import com.m360.android.media.ui.viewer.pdf.model.PdfViewUiModel
import com.m360.mobile.media.core.interactor.LoadPdfFileInteractor
import com.m360.mobile.util.log.Logger
import com.m360.mobile.util.log.log
import com.m360.mobile.util.toId
import java.io.File
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PdfViewerPresenter @Inject constructor(
    private val uiScope: CoroutineScope,
    private val view: PdfViewerContract.View,
    private val loadPdfFileInteractor: LoadPdfFileInteractor
) : PdfViewerContract.Presenter {

  private var mediaId: String? = null
  /**
   * The initial Loading value is not sent to the view; only later assignments call setUiModel.
   */
  private var uiModel: PdfViewUiModel by Delegates.observable(PdfViewUiModel.Loading) { _, _, newValue->
    view.setUiModel(newValue)
  }

  override fun start(mediaId: String?) {
    mediaId?.let { loadPdf(mediaId) }
  }

  private fun loadPdf(mediaId: String) {
    this.mediaId = mediaId
    uiScope.launch {
      uiModel = PdfViewUiModel.Loading
      val response = loadPdfFileInteractor.load(LoadPdfFileInteractor.Request(mediaId.toId()))
      uiModel = when (response) {
        is LoadPdfFileInteractor.Response.Success -> PdfViewUiModel.Content(response.filePath)
        else -> PdfViewUiModel.Error
      }
    }
  }
  override fun refresh() {
    this.mediaId?.let {
      loadPdf(it)
    }
  }

  override fun onError(throwable: Throwable) {
    log(throwable, Logger.Level.ERROR)
    (uiModel as? PdfViewUiModel.Content)?.let { File(it.path).delete() }
    uiModel = PdfViewUiModel.Error
  }
}
