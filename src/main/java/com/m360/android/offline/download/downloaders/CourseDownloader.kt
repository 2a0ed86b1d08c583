/*
 * Makes courses available offline. For each course it loads the course details, gathers its media
 * and element dependencies into an offline record and stores that record, then hands the media and
 * elements to ElementDownloader and fetches the course thumbnail. Progress goes through an
 * AndroidTracker that counts every dependency plus the thumbnail, and it can be linked to a parent
 * tracker. Cancelling or a reported error force-deletes the offline course. getDownloadState
 * combines active downloads, cached course data, a config flag and the offline repository.
 */
package com.m360.android.offline.download.downloaders

import com.m360.android.offline.download.notification.AndroidTracker
import com.m360.android.offline.download.notification.DownloadManager
import com.m360.android.offline.download.notification.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.notification.NotificationTypeWrapper
import com.m360.android.offline.download.utils.BaseDownloadCallback
import com.m360.android.offline.download.utils.DiskSpaceWatcher
import com.m360.android.offline.download.utils.DownloadCallback
import com.m360.android.offline.download.utils.InvalidServerResponseException
import com.m360.android.offline.download.utils.NotEnoughSpaceException
import com.m360.android.offline.sync.core.interactor.util.DeleteOfflineCourse
import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.course.config.CourseConfig
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.core.entity.isRusticiCourse
import com.m360.mobile.media.core.boundary.MediaContentRepository
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.offline.core.entity.Dependencies
import com.m360.mobile.offline.core.entity.DownloadState
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.offline.util.CannotBeDeletedException
import com.m360.mobile.offline.util.Tracker
import com.m360.mobile.richtext.RichTextParser
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.toId
import com.m360.mobile.util.getOrDefault
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.coroutines.Dispatchers
import com.m360.mobile.util.log.info
import com.m360.mobile.util.log.log
import com.m360.mobile.util.log.warn
import com.m360.mobile.util.network.UrlConfigProvider

import java.io.IOException

import kotlin.time.Duration

import kotlinx.coroutines.runBlocking

/**
 * Constructor arguments without val or private val are only passed on to the Downloader
 * superclass; locker is inherited rather than declared here.
 */
class CourseDownloader(
    urlConfigProvider: UrlConfigProvider,
    richTextParser: RichTextParser,
    private val courseRepository: CourseRepository,
    private val elementDownloader: ElementDownloader,
    private val mediaContentRepository: MediaContentRepository,
    downloadManager: DownloadManager,
    notificationHandler: GlobalDownloadNotificationHandler,
    val accountRepository: AccountRepository,
    val offlineContentRepository: OfflineContentRepository,
    private val deleteOfflineCourse: DeleteOfflineCourse,
    private val configRepository: ConfigRepository,
    diskSpaceWatcher: DiskSpaceWatcher
) : Downloader(
    urlConfigProvider,
    richTextParser,
    downloadManager,
    notificationHandler,
    diskSpaceWatcher
) {
    /**
     * Set by every download call, so it holds the callback of the most recently started course.
     */
    private var downloadCallback: DownloadCallback? = null
    /**
     * Courses are handled one after another on the calling thread. An exception from one course
     * ends the loop, so later ids, including every not-downloadable one, are skipped.
     */
    fun downloadCourses(
        courseIds: List<String>,
        notDownloadableCourses: List<String>,
        parentTracker: Tracker?
    ) {
        courseIds.forEach { course ->
            info { "downloadCourses($course)" }
            download(course, parentTracker)
        }
        notDownloadableCourses.forEach { course ->
            downloadInfo(course, parentTracker)
        }
    }

    fun download(id: String, parentTracker: Tracker?) {
        // Locking per id makes concurrent calls for the same course run one at a time. The second
        // call then sees the download already running and returns.
        synchronized(locker.getLocker(id)) {
            info { "download($id)" }
            if (downloadManager.isAlreadyDownloading(id, parentTracker)) {
                return
            }
            val notificationWrapper =
                NotificationTypeWrapper.CourseNotificationWrapper(notificationHandler, id)
            val tracker = AndroidTracker(
                id,
                downloadManager,
                notificationWrapper
            )

            val downloadCallback = CourseDownloadCallback()
            this.downloadCallback = downloadCallback
            try {
                // Runs before the tracker is linked or registered. If the course cannot be loaded,
                // getCourse fails the parent tracker and throws InvalidServerResponseException,
                // which is not caught below.
                val course = downloadCourse(id, parentTracker)
                // The extra child is the thumbnail. For example, a dependenciesCount of 5 means
                // the tracker waits for 6 children, and downloadThumbnail reports the last one
                // through childHasFinished.
                tracker.runningChildNumber = course.second.dependenciesCount + 1
                tracker.addFatherTracker(parentTracker)
                // The tracker is registered with the callback before any dependency or the
                // thumbnail starts reporting progress to it.
                downloadManager.startDownload(id, tracker, downloadCallback)
                downloadDependencies(tracker, course.second)
                downloadThumbnail(course.first, tracker)
            } catch (exception: IOException) {
                tracker.failed(exception)
                throw exception
            } catch (exception: NotEnoughSpaceException) {
                tracker.failed(exception)
                throw exception
            }
        }
    }

    /**
     * The dependency record is written to the offline repository before any media or element file
     * is fetched.
     */
    private fun downloadCourse(id: String, parentTracker: Tracker?): Pair<Course, Dependencies> {
        warn { "download($id)" }
        checkDiskSpace()
        val dependencies = Dependencies()
        val courseDetails = getCourse(id, parentTracker)
        addDescriptionDependencies(dependencies, courseDetails)
        addCourseElementsDependencies(dependencies, courseDetails)
        storeDependencies(dependencies, id)
        return courseDetails to dependencies
    }

    private fun addDescriptionDependencies(dependencies: Dependencies, courseDetails: Course) {
        // The main media comes first, followed by media referenced in the rich-text description.
        courseDetails.mainMediaId?.let { dependencies.mediaIds.add(it) }
        dependencies.mediaIds.addAll(getMediasInRichText(courseDetails.description))
    }

    private fun addCourseElementsDependencies(dependencies: Dependencies, courseDetails: Course) =
        courseDetails.elements.forEach { element ->
            dependencies.elements.add(Dependencies.Element(element.id.raw, element.type))
        }

    private fun storeDependencies(dependencies: Dependencies, id: String) {
        // An existing record keeps its downloadedBy list; for a first download the list is empty.
        val offlineCourse = offlineContentRepository.get(id).getOrNull()
        val courseOffline =
            toCourseOfflineContent(dependencies, id, offlineCourse?.downloadedBy.orEmpty())
        offlineContentRepository.store(courseOffline)
    }

    private fun downloadDependencies(courseTracker: Tracker, dependencies: Dependencies) {
        elementDownloader.downloadMedias(dependencies.mediaIds, courseTracker)
        elementDownloader.downloadElements(dependencies.elements, courseTracker)
    }

    /**
     * Creates no tracker of its own, so the thumbnail result is reported straight to
     * parentTracker.
     */
    private fun downloadInfo(
        id: String,
        parentTracker: Tracker?
    ) {
        val courseDetails = getCourse(id, parentTracker)
        downloadThumbnail(courseDetails, parentTracker)
    }

    private fun getCourse(
        id: String,
        parentTracker: Tracker?
    ): Course {
        // Blocks the calling thread until the repository answers. A failed result becomes null.
        val courseDetails = runBlocking {
            courseRepository.getCourse(
                id.toId(),
                Duration.ZERO
            )
        }.getOrNull()
        if (courseDetails == null) {
            info { "download : course null" }
            // The parent is failed with no exception before the course-level error is thrown.
            parentTracker?.failed(null)
            throw InvalidServerResponseException(
                "Course not downloaded"
            )
        }
        return courseDetails
    }

    /**
     * Blocks the caller while the thumbnail is fetched on the IO dispatcher.
     */
    private fun downloadThumbnail(courseDetails: Course, parentTracker: Tracker?) = runBlocking(
        Dispatchers.IO
    ) {
        mediaContentRepository.downloadMediaThumbnail(
            mediaContentRepository.getCourseImage(courseDetails.id, courseDetails.companyId),
            mediaDownloadCallback
        ).also {
            // On success the thumbnail counts as the extra child reserved by
            // runningChildNumber; a failure is passed on as an Exception or null.
            it.onFirst { parentTracker?.childHasFinished() }
            it.onSecond { parentTracker?.failed(it as? Exception) }
        }
    }

    /**
     * getOrThrow rethrows a failed deletion; both callers catch and log only
     * CannotBeDeletedException.
     */
    private fun forceDelete(id: String): Boolean {
        info { "deleteCourse : $id" }
        return runBlocking { deleteOfflineCourse.forceDelete(id) }.getOrThrow()
    }

    override fun cancel(id: String) {
        info { "cancelCourseDownload : $id" }
        // The download manager is told about the cancellation before the offline data is
        // force-deleted.
        downloadManager.hasBeenCancelled(id)
        try {
            forceDelete(id)
        } catch (cannotBeDeletedException: CannotBeDeletedException) {
            log(cannotBeDeletedException)
        }
    }

    fun getDownloadState(id: String): DownloadState =
        runBlocking {
            // An active download takes priority over every other state, including cached data.
            if (downloadManager.currentDownloads.containsKey(id)) {
                DownloadState.DOWNLOADING
            } else courseRepository
                .getCachedCourse(id.toId())
                .map {
                    // Rustici courses additionally require the offline feature flag
                    val canBeOffline = if (it.isRusticiCourse()) {
                        // For example, a Rustici course with canBeOffline true but the config flag
                        // false is NOT_DOWNLOADABLE.
                        it.canBeOffline && configRepository.getConfigValue(
                            CourseConfig.isRusticOfflineEnabled
                        )
                    } else {
                        it.canBeOffline
                    }
                    if (!canBeOffline) {
                        DownloadState.NOT_DOWNLOADABLE
                    } else {
                        // Any stored record counts as downloaded, and downloadCourse stores one
                        // before files arrive. During a download the currentDownloads check above
                        // decides the state instead.
                        val isDownloaded = offlineContentRepository.get(id).getOrNull() != null
                        if (isDownloaded) DownloadState.DOWNLOADED else DownloadState.DOWNLOADABLE
                    }
                }
                .getOrDefault(DownloadState.UNKNOWN)
        }

    /**
     * Element ids and media ids are merged under the ELEMENT key. For example, elements e1, e2 and
     * media m1 give ELEMENT to [e1, e2, m1].
     */
    private fun toCourseOfflineContent(
        dependencies: Dependencies,
        id: String,
        downloadedBy: List<Id<User>>
    ) = OfflineContent(
        id = id,
        type = OfflineContent.Type.COURSE,
        dependencies = mapOf(
            OfflineContent.Type.ELEMENT to (dependencies.elements.map { it.id }
                    + dependencies.mediaIds)
        ),
        downloadedBy = downloadedBy
    )

    /**
     * Being an inner class lets it call forceDelete and pass the enclosing downloader to
     * courseDownloadFinished.
     */
    inner class CourseDownloadCallback : BaseDownloadCallback() {
        // A failed download removes the course's offline data; if it cannot be deleted, the
        // exception is only logged.
        override fun error(e: Exception?, id: String) {
            try {
                forceDelete(id)
            } catch (cannotBeDeletedException: CannotBeDeletedException) {
                log(cannotBeDeletedException)
            }
        }

        override fun finished(id: String) {
            // Blocks the reporting thread until courseDownloadFinished completes on the IO
            // dispatcher.
            runBlocking(Dispatchers.IO) {
                courseDownloadFinished(this@CourseDownloader, id)
            }
        }
    }
}
