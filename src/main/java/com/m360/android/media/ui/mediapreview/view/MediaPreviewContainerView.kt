/*
 * Lays out media previews in a column, one clickable line per preview, and passes the tapped
 * preview's id to onMediaSelected.
 */
package com.m360.android.media.ui.mediapreview.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaPreview
import com.m360.mobile.util.Id

/**
 * The media of a content, one line each; a tap selects it.
 */
@Composable
fun MediaPreviewContainerView(mediaPreviews: List<MediaPreview>, onMediaSelected: (Id<Media>) -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier applies to the column only; each line builds its own.
    Column(modifier = modifier) {
        // Lines follow the list's order, and an empty list gives an empty column. For example,
        // name "report" with extension "pdf" reads "report.pdf".
        mediaPreviews.forEach { preview ->
            Text("${preview.name}.${preview.extension}", modifier = Modifier.clickable { onMediaSelected(preview.id) }.padding(vertical = 8.dp))
        }
    }
}
