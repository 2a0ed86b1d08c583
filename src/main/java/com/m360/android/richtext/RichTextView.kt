package com.m360.android.richtext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.fromHtml
import com.m360.mobile.richtext.RichText

/**
 * A text view for the app's rich texts.
 */
class RichTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * Told of the links tapped in a rich text.
     */
    fun interface OnClickListener {
        /**
         * Gets the link's URL as written in the rich text.
         */
        fun onLinkClicked(url: String)
    }
}

/**
 * A rich text in Compose: its HTML, links told to [onClickListener]; nothing without a text.
 */
@Composable
fun RichTextComposeView(text: RichText?, modifier: Modifier = Modifier, onClickListener: RichTextView.OnClickListener) {
    // Without a text, nothing is drawn.
    text ?: return
    // Given a listener, Compose does not open links itself; only URL links reach onClickListener,
    // others do nothing.
    val linkListener = LinkInteractionListener { link -> (link as? LinkAnnotation.Url)?.let { onClickListener.onLinkClicked(it.url) } }
    Text(AnnotatedString.fromHtml(text.html, linkInteractionListener = linkListener), modifier = modifier)
}

/**
 * Opens the links of rich texts in the browser.
 */
class RichTextViewOnClickListener(private val context: Context) : RichTextView.OnClickListener {
    override fun onLinkClicked(url: String) {
        // NEW_TASK lets a non-activity context start the browser; a URL no app can open makes
        // startActivity throw.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
