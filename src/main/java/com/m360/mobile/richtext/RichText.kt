package com.m360.mobile.richtext

/**
 * A text of the platform's rich text editor, as HTML.
 */
data class RichText(val html: String)

class RichTextUiModelMapper {
    fun map(html: String): RichText = RichText(html)
}

/**
 * Reads the media a rich text shows: its elements' data-media-id attributes.
 */
class RichTextParser {
    /**
     * Ids in document order, repeats kept; e.g. data-media-id="m1" gives m1, while an empty value
     * is skipped.
     */
    fun getMediaIds(html: String): List<String> = MEDIA_ID.findAll(html).map { it.groupValues[1] }.toList()

    private companion object {
        val MEDIA_ID = Regex("data-media-id=\"([^\"]+)\"")
    }
}
