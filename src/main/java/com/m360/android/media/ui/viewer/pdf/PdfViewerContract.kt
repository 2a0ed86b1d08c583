/*
 * Declares the view and presenter roles of the PDF viewer, which exchange state only through
 * PdfViewUiModel values.
 */
package com.m360.android.media.ui.viewer.pdf

import com.m360.android.media.ui.viewer.pdf.model.PdfViewUiModel

internal interface PdfViewerContract {
  interface View {
    fun setUiModel(uiModel: PdfViewUiModel)
  }

  interface Presenter {
    fun start(mediaId: String?)
    fun refresh()
    fun onError(throwable: Throwable)
  }
}
