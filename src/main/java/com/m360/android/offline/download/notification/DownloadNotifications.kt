package com.m360.android.offline.download.notification

import com.m360.android.R
import com.m360.android.core.utils.notification.NotificationCenter
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.mobile.offline.util.Tracker
import java.util.concurrent.ConcurrentHashMap

/**
 * Follows the download of [id]: ends when its last running child has finished, then tells its
 * fathers, the manager and the notifications; a failure or a cancel ends it at once.
 */
class AndroidTracker(
    private val id: String,
    private val downloadManager: DownloadManager,
    private val notificationWrapper: NotificationTypeWrapper,
) : Tracker {
    private val fathers = mutableListOf<Tracker>()
    /**
     * Guarded by this; makes the end, failure or cancel happen only once.
     */
    private var isOver = false

    @Volatile
    var runningChildNumber: Int = 0

    @Volatile
    override var isCancelled = false
        private set

    init {
        // The notification starts as soon as the tracker exists.
        notificationWrapper.started()
    }

    fun addFatherTracker(father: Tracker?) {
        father?.let { synchronized(this) { fathers += it } }
    }

    override fun childHasFinished() {
        val isFinished = synchronized(this) {
            // With 2, the first call gives 1 and the second ends at 0. A call with no count set
            // ends at once, and later calls find isOver true.
            runningChildNumber--
            (runningChildNumber <= 0 && !isOver).also { if (it) isOver = true }
        }
        if (isFinished) {
            notificationWrapper.ended()
            downloadManager.finished(id)
            // Fathers are told after this lock is released, each counting this as one child.
            fathers.forEach { it.childHasFinished() }
        }
    }

    /** Ends the download without reporting it, whatever its children still bring back. */
    fun cancel() {
        // Set first, so background jobs that check it drop their results.
        isCancelled = true
        val isCancelling = synchronized(this) { (!isOver).also { isOver = true } }
        // A cancel tells neither the manager nor the fathers.
        if (isCancelling) notificationWrapper.ended()
    }

    override fun failed(exception: Exception?) {
        val isFailing = synchronized(this) { (!isOver).also { isOver = true } }
        if (isFailing) {
            notificationWrapper.ended()
            downloadManager.failed(id, exception)
            // A failure fails every father too, which in turn ends their own downloads.
            fathers.forEach { it.failed(exception) }
        }
    }
}

/**
 * The downloads running, each with its tracker and the callback told when it ends.
 */
class DownloadManager {
    /**
     * Concurrent maps, since trackers end downloads from background threads.
     */
    val currentDownloads: MutableMap<String, AndroidTracker> = ConcurrentHashMap()
    private val callbacks = ConcurrentHashMap<String, DownloadCallback>()

    /**
     * Whether [id] is downloading already; its tracker then also reports to [parentTracker].
     */
    fun isAlreadyDownloading(id: String, parentTracker: Tracker?): Boolean =
        currentDownloads[id]?.also { it.addFatherTracker(parentTracker) } != null

    /**
     * A second start of id replaces its tracker and callback.
     */
    fun startDownload(id: String, tracker: AndroidTracker, callback: DownloadCallback) {
        currentDownloads[id] = tracker
        callbacks[id] = callback
    }

    fun hasBeenCancelled(id: String) {
        // The callback is dropped without being told.
        currentDownloads.remove(id)?.cancel()
        callbacks.remove(id)
    }

    internal fun finished(id: String) {
        currentDownloads.remove(id)
        // Removing before telling ensures the callback is told once.
        callbacks.remove(id)?.finished(id)
    }

    internal fun failed(id: String, exception: Exception?) {
        currentDownloads.remove(id)
        callbacks.remove(id)?.error(exception, id)
    }
}

/**
 * One notification while any download runs.
 */
class GlobalDownloadNotificationHandler(private val notificationCenter: NotificationCenter) {
    /**
     * Guarded by the synchronized methods.
     */
    private val running = mutableSetOf<String>()

    @Synchronized
    fun downloadStarted(id: String) {
        // Only the first running id shows the notification; starting the same id again does
        // nothing.
        if (running.add(id) && running.size == 1) notificationCenter.notify(NOTIFICATION_ID, R.string.download_in_progress)
    }

    @Synchronized
    fun downloadEnded(id: String) {
        // Only the last id to end removes the notification; ending an unknown id does nothing.
        if (running.remove(id) && running.isEmpty()) notificationCenter.cancel(NOTIFICATION_ID)
    }

    private companion object {
        const val NOTIFICATION_ID = 360
    }
}

/**
 * The notifications of a download, by the kind of content.
 */
sealed class NotificationTypeWrapper(private val handler: GlobalDownloadNotificationHandler, private val id: String) {
    fun started() = handler.downloadStarted(id)
    fun ended() = handler.downloadEnded(id)

    /**
     * The prefix keeps a course and an element with the same id apart, e.g. "course:42" and
     * "element:42".
     */
    class CourseNotificationWrapper(handler: GlobalDownloadNotificationHandler, id: String) : NotificationTypeWrapper(handler, "course:$id")
    class ElementNotificationWrapper(handler: GlobalDownloadNotificationHandler, id: String) : NotificationTypeWrapper(handler, "element:$id")
}
