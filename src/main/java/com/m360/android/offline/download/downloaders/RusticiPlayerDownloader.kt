/*
 * Keeps the offline Rustici player current. downloadPlayer compares the player version reported
 * online with the stored one, and only when they differ fetches the player zip media and downloads
 * it. The download runs in a GlobalScope coroutine, so downloadPlayer returns before the download
 * finishes. Progress and failure go through an AndroidTracker tied to a per-element notification.
 * On success, the new version and an offline content entry are recorded, so the next call finds
 * the player up to date.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.offline.download.notification.AndroidTracker
import com.m360.android.offline.download.notification.DownloadManager
import com.m360.android.offline.download.notification.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.notification.NotificationTypeWrapper
import com.m360.mobile.media.core.boundary.MediaContentRepository
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.rustici.data.OnlineRusticiRepository

import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RusticiPlayerDownloader(
    private val onlineRusticiRepository: OnlineRusticiRepository,
    private val offlineRusticiRepository: OfflineRusticiRepository,
    private val mediaContentRepository: MediaContentRepository,
    private val downloadManager: DownloadManager,
    private val notificationHandler: GlobalDownloadNotificationHandler,
    private val offlineContentRepository: OfflineContentRepository
) {
    suspend fun downloadPlayer() {
        // Both versions are fetched before either result is inspected
        val onlineVersion = onlineRusticiRepository.getPlayerVersion()
        val offlineVersion = offlineRusticiRepository.getPlayerVersion()
        // The download block runs only when both version lookups produce a value.
        onlineVersion.flatMap { newVersion ->
            offlineVersion.map { currentVersion ->
                if (!isUpToDate(newVersion, currentVersion)) {
                    val mediaContent = mediaContentRepository.getRusticiPlayerZipFile()
                    val tracker = AndroidTracker(
                        mediaContent.entityId.raw,
                        downloadManager,
                        NotificationTypeWrapper.ElementNotificationWrapper(notificationHandler, mediaContent.entityId.raw)
                    ).apply { runningChildNumber = 1 }
                    download(tracker, mediaContent, newVersion)
                }
            }
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    private fun download(tracker: AndroidTracker, mediaContent: MediaContent, newVersion: String) {
        // Download results inside the coroutine reach the tracker through onSecond. This catch
        // only sees exceptions raised while launching.
        try {
            GlobalScope.launch {
                // A failure value that is not an Exception is passed to failed as null.
                mediaContentRepository.downloadMediaContent(mediaContent).onFirst {
                    onSuccess(
                        tracker,
                        newVersion,
                        mediaContent
                    )
                }
                    .onSecond { tracker.failed(it as? Exception) }
            }
        } catch (error: IOException) {
            tracker.failed(error)
        }
    }

    /**
     * The tracker is finished first, then the version and the offline entry are saved.
     */
    private fun onSuccess(tracker: AndroidTracker, newVersion: String, mediaContent: MediaContent) {
        tracker.childHasFinished()
        offlineRusticiRepository.savePlayerVersion(newVersion)
        offlineContentRepository.store(
            OfflineContent(
                mediaContent.entityId.raw,
                OfflineContent.Type.RUSTICI_PLAYER,
                emptyMap(),
                emptyList()
            )
        )
    }

    /**
     * Exact string equality: any difference, even an older online version, counts as out of date
     * and triggers a download.
     */
    private fun isUpToDate(newVersion: String, currentVersion: String?): Boolean {
        return newVersion == currentVersion
    }
}
