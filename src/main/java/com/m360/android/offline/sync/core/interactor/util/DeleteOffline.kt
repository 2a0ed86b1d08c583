/*
 * Deletes downloaded content in two layers. DeleteOfflineCourse passes each id under a course's
 * ELEMENT dependencies to DeleteOfflineElement, then removes the course's own entry and thumbnail.
 * DeleteOfflineElement removes the media of every dependency of an element, then the element's
 * entry and its own media. Both read the stored entry before deleting it, because the dependency
 * ids are kept only in that entry.
 */
package com.m360.android.offline.sync.core.interactor.util

import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.util.Either
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.toId

/**
 * Removes an offline element or media: its stored entry and its files.
 */
class DeleteOfflineElement(
    private val offlineContentRepository: OfflineContentRepository,
    private val localMediaContentSource: LocalMediaContentSource,
) {
    fun delete(id: String) {
        // This must run before the delete below, because that delete removes the entry that holds
        // these ids. When getOrNull gives null, no dependency media is deleted.
        offlineContentRepository.get(id).getOrNull()?.dependencies?.values?.flatten()?.forEach { localMediaContentSource.deleteMediaContent(it.toId()) }
        offlineContentRepository.delete(id)
        localMediaContentSource.deleteMediaContent(id.toId())
    }
}

/**
 * Removes an offline course whoever downloaded it: its dependencies, then its entry and thumbnail.
 */
class DeleteOfflineCourse(
    private val offlineContentRepository: OfflineContentRepository,
    private val deleteOfflineElement: DeleteOfflineElement,
    private val localMediaContentSource: LocalMediaContentSource,
) {
    suspend fun forceDelete(id: String): Either<Boolean, Throwable> {
        // Only ELEMENT dependencies are handled here. Each goes through DeleteOfflineElement, so
        // its own media are removed too.
        offlineContentRepository.get(id).getOrNull()?.dependencies?.get(OfflineContent.Type.ELEMENT)?.forEach { deleteOfflineElement.delete(it) }
        offlineContentRepository.delete(id)
        localMediaContentSource.deleteMediaThumbnail(id.toId<Any>())
        // This returns true whatever the deletions did; no step here produces a failure.
        return Success(true)
    }
}
