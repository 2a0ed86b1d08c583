/*
 * The three screen states, with Content holding the local file path.
 */
package com.m360.android.media.ui.viewer.pdf.model

internal sealed class PdfViewUiModel {
  object Loading : PdfViewUiModel()
  object Error : PdfViewUiModel()
  data class Content(val path: String) : PdfViewUiModel()
}
