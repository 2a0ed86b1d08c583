package com.m360.mobile.media.core.entity

import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import kotlinx.serialization.Serializable

/**
 * A media file of the platform; [modifiedAt] versions its stored copies.
 */
@Serializable
data class Media(
    val id: Id<Media>,
    val modifiedAt: Timestamp,
    val extension: String,
    val name: String = "",
)

/**
 * What a list shows of a media before it is opened.
 */
data class MediaPreview(val id: Id<Media>, val name: String, val extension: String)

/**
 * A content of [entityId], as a file.
 */
sealed class MediaContent {
    /**
     * The id of what the content belongs to. A Local built without one uses its file path, typed
     * as Id<Any>.
     */
    abstract val entityId: Id<*>

    /**
     * A copy stored on the device; [outdated] when it is older than the media it stands for.
     */
    data class Local(val filePath: String, val outdated: Boolean, override val entityId: Id<*> = Id<Any>(filePath)) : MediaContent()

    /**
     * A content of the API at [url], to keep at [filePath].
     */
    data class Remote(override val entityId: Id<*>, val url: String, val filePath: String) : MediaContent()
}
