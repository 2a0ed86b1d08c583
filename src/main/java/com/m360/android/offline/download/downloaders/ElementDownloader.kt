/*
 * Downloads a course's medias and elements on background coroutines and reports each outcome to a
 * Tracker. downloadElements asks the API for each element's media ids, downloads them, and stores
 * the element as offline content only if every media succeeded. background runs on GlobalScope
 * with the project's IO dispatcher, so downloads outlive the caller. Once a download returns, a
 * cancelled tracker has its id deleted; otherwise the success or failure is reported.
 * courseDownloadFinished adds the signed-in user to a stored course's downloadedBy list.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.offline.sync.core.interactor.util.DeleteOfflineElement
import com.m360.mobile.media.core.boundary.MediaContentRepository
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.offline.core.entity.Dependencies
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.offline.util.Tracker
import com.m360.mobile.util.Either
import com.m360.mobile.util.coroutines.Dispatchers
import com.m360.mobile.util.network.apiCall
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * A response with no mediaIds defaults to an empty list, so the element is then stored with no
 * medias.
 */
@Serializable
private data class ApiCourseElementMedias(val mediaIds: List<String> = emptyList())

/**
 * Downloads the medias and elements of a course in the background; each ends one child of the
 * course's tracker.
 */
class ElementDownloader(
    private val client: HttpClient,
    private val mediaContentRepository: MediaContentRepository,
    private val offlineContentRepository: OfflineContentRepository,
    private val deleteOfflineElement: DeleteOfflineElement,
) {
    /**
     * Starts one background job per media id, and each job reports on its own to the tracker.
     */
    fun downloadMedias(mediaIds: List<String>, tracker: Tracker) = mediaIds.forEach { mediaId ->
        background(tracker, mediaId) { downloadMedia(mediaId) }
    }

    /**
     * Each element's medias are downloaded and the element stored with them.
     */
    fun downloadElements(elements: List<Dependencies.Element>, tracker: Tracker) = elements.forEach { element ->
        background(tracker, element.id) {
            // flatMap makes an API failure the job's result and skips the medias altogether.
            apiCall { client.get("courseElements/${element.id}").body<ApiCourseElementMedias>().mediaIds }.flatMap { mediaIds ->
                mediaIds.map { downloadMedia(it) }.firstOrNull { it is Either.Second } ?: run {
                    offlineContentRepository.store(
                        OfflineContent(element.id, OfflineContent.Type.ELEMENT, mapOf(OfflineContent.Type.ELEMENT to mediaIds), emptyList()),
                    )
                    Either.First(Unit)
                }
            }
        }
    }

    /**
     * map { } turns the downloaded content into Unit, keeping only success or failure.
     */
    private suspend fun downloadMedia(mediaId: String): Either<Unit, Throwable> =
        mediaContentRepository.getMediaContent(mediaId.toId()).flatMap { mediaContentRepository.downloadMediaContent(it) }.map { }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun background(tracker: Tracker, id: String, download: suspend () -> Either<Unit, Throwable>) {
        GlobalScope.launch(Dispatchers.IO) {
            // The cancel check comes after the download returns, so a cancel that arrives
            // mid-download still deletes what was fetched.
            val result = download()
            // a cancelled download keeps nothing of what comes back after the cancel
            if (tracker.isCancelled) deleteOfflineElement.delete(id)
            else result.fold({ tracker.childHasFinished() }, { tracker.failed(it as? Exception) })
        }
    }
}

/**
 * Once a course is downloaded, the signed-in user is one of those who downloaded it.
 */
suspend fun courseDownloadFinished(downloader: CourseDownloader, id: String) {
    // If either the account or the content lookup fails, nothing is stored. distinct keeps the
    // user listed only once when the course is downloaded again.
    downloader.accountRepository.getAccountUser().onFirst { user ->
        downloader.offlineContentRepository.get(id).onFirst { content ->
            downloader.offlineContentRepository.store(content.copy(downloadedBy = (content.downloadedBy + user.id).distinct()))
        }
    }
}

class PathDownloader

class ProgramDownloader

class ScormAttemptTemplateDownloader
