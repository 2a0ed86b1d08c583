package com.m360.mobile.offline.core.entity

import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id

/**
 * Content kept on the device for offline use, with the ids of what it depends on and the users who
 * downloaded it.
 */
data class OfflineContent(
    val id: String,
    val type: Type,
    val dependencies: Map<Type, List<String>>,
    val downloadedBy: List<Id<User>>,
) {
    enum class Type { COURSE, ELEMENT, RUSTICI_PLAYER }
}

/**
 * What a course needs offline: its medias and its elements.
 */
class Dependencies {
    val mediaIds = mutableListOf<String>()
    val elements = mutableListOf<Element>()
    /**
     * Adds the two list sizes as they are. Duplicate ids are counted each time.
     */
    val dependenciesCount: Int get() = mediaIds.size + elements.size

    data class Element(val id: String, val type: String)
}

/**
 * Constant names are the values, so renaming one changes what is compared or stored.
 */
enum class DownloadState { DOWNLOADING, NOT_DOWNLOADABLE, DOWNLOADED, DOWNLOADABLE, UNKNOWN }
