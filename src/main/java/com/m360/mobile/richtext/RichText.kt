package com.m360.mobile.richtext

/**
 * A text of the platform's rich text editor, as HTML.
 */
data class RichText(val html: String)

class RichTextUiModelMapper {
    fun map(html: String): RichText = RichText(html)
}
