/*
 * Base class for offline downloaders. It shares a per-id lock table, a callback that logs each
 * downloaded media file, a disk space check and the extraction of media ids from rich text.
 * Subclasses must implement cancel.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.offline.download.notification.DownloadManager
import com.m360.android.offline.download.notification.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.utils.DiskSpaceWatcher
import com.m360.android.offline.download.utils.NotEnoughSpaceException
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.richtext.RichTextParser
import com.m360.mobile.util.log.info
import com.m360.mobile.util.network.UrlConfigProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * What the downloaders of offline contents share.
 */
abstract class Downloader(
    protected val urlConfigProvider: UrlConfigProvider,
    private val richTextParser: RichTextParser,
    protected val downloadManager: DownloadManager,
    protected val notificationHandler: GlobalDownloadNotificationHandler,
    private val diskSpaceWatcher: DiskSpaceWatcher,
) {
    /** One lock per downloaded id. */
    protected val locker = Locker()

    /** Told of each media file downloaded. */
    protected val mediaDownloadCallback: (MediaContent.Local) -> Unit = { info { "downloaded ${it.filePath}" } }

    abstract fun cancel(id: String)

    /**
     * Throws NotEnoughSpaceException when the watcher reports too little space, so callers must be
     * ready to handle it.
     */
    protected fun checkDiskSpace() {
        if (!diskSpaceWatcher.hasEnoughSpace()) throw NotEnoughSpaceException()
    }

    protected fun getMediasInRichText(text: String): List<String> = richTextParser.getMediaIds(text)

    class Locker {
        private val locks = ConcurrentHashMap<String, Any>()
        // getOrPut on a ConcurrentHashMap returns the stored object, so every caller gets the same
        // lock for the same id. Synchronizing on that lock serializes work per id, and entries are
        // never removed.
        fun getLocker(id: String): Any = locks.getOrPut(id) { Any() }
    }
}
