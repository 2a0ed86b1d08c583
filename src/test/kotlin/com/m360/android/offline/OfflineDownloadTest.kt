/*
 * Covers downloading courses for offline use: the interactor that accepts or refuses a request,
 * the downloader that reports each course's state, and the offline repository and local media
 * store that hold the result. A download call returns once the request is accepted, while fetching
 * goes on in the background, so tests poll with idleUntil before reading what was stored. A latch
 * can hold the backend's answer for one course element, which keeps a download in progress long
 * enough to check its state, its notification or a cancellation. Free space is faked with
 * ShadowStatFs: ample space is registered at construction, and the full-device test shrinks it.
 */
package com.m360.android.offline

import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.offline.download.core.CourseDownloadInteractor
import com.m360.android.offline.download.core.CourseDownloadInteractor.Response
import com.m360.android.offline.download.downloaders.CourseDownloader
import com.m360.android.offline.download.downloaders.RusticiPlayerDownloader
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.offline.core.entity.DownloadState
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.rustici.core.interactor.PrepareCourseInteractor
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.util.Timestamp
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.toId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(AndroidJUnit4::class)
class OfflineDownloadTest : AppTest() {
    /**
     * Properties here are getters, so each lookup happens when it is read, after the test has
     * signed in, rather than when the test instance is built.
     */
    private val interactor: CourseDownloadInteractor get() = app.appComponent.courseDownloadInteractor()
    private val downloader get() = koin.get<CourseDownloader>()
    private val offlineContents get() = koin.get<OfflineContentRepository>()
    /**
     * All notifications currently posted, read from the shadow NotificationManager; used to see a
     * download's progress notification appear and go away.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Released by a single countDown; after that every await returns at once, so the hold lasts
     * only until the first release.
     */
    private val elementRelease = CountDownLatch(1)

    init {
        // Registers the files directory with 1,000,000 blocks, 500,000 of them free and available,
        // which is enough room for every course these tests download.
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 500_000, 500_000)
    }

    /**
     * runBlocking waits only for the interactor's answer, not for the background download it
     * starts.
     */
    private fun download(id: String) = runBlocking { interactor.download(id) }

    private fun holdElementDownload() {
        // The hook runs before each backend answer and blocks only the request for element el-1,
        // leaving that download stuck mid-way on its background thread until the latch opens.
        backend.beforeAnswer = { if (it == "GET courseElements/el-1") elementRelease.await() }
    }

    @Test
    fun aCourseIsDownloadedWithItsDependencies() {
        signIn("bob@globex.test", "hunter2")
        holdElementDownload()
        // While the element is held, the download is accepted, its state stays DOWNLOADING and one
        // notification is shown.
        assertEquals(Response.Success, download("c-offline"))
        assertEquals(DownloadState.DOWNLOADING, downloader.getDownloadState("c-offline"))
        assertEquals(1, notifications.size)
        // A second request for a course already downloading is also accepted but doesn't fetch the
        // course again: the course is requested only once.
        assertEquals(Response.Success, download("c-offline"))
        assertEquals(1, backend.calls.count { it == "GET courses/c-offline" })

        elementRelease.countDown()
        // The record listing the signed-in user as its only downloader marks the end of the
        // background work.
        idleUntil { offlineContents.get("c-offline").getOrNull()?.downloadedBy == listOf("u-bob".toId<Any>()) }
        val course = offlineContents.get("c-offline").getOrNull()!!
        // The course lists the element and both media as ELEMENT dependencies, while the element's
        // own record lists only the PDF medium.
        assertEquals(setOf("el-1", "m-img", "m-pdf"), course.dependencies.getValue(OfflineContent.Type.ELEMENT).toSet())
        assertEquals(mapOf(OfflineContent.Type.ELEMENT to listOf("m-pdf")), offlineContents.get("el-1").getOrNull()!!.dependencies)
        val media = koin.get<LocalMediaContentSource>()
        // Both the image's content and the course thumbnail were saved to local media.
        assertNotEquals(null, media.getMediaContent(Media("m-img".toId(), Timestamp(2000), "png")))
        assertNotEquals(null, media.getMediaThumbnail("c-offline".toId<Any>()))
        assertEquals(DownloadState.DOWNLOADED, downloader.getDownloadState("c-offline"))
        // The progress notification is removed once the download finishes.
        idleUntil { notifications.isEmpty() }
    }

    @Test
    fun theCourseContextDecidesWhetherItDownloads() {
        signIn("bob@globex.test", "hunter2")
        // A course in a program or in a path is refused with its own response before any request
        // for that course is sent, and an unknown course fails.
        assertEquals(Response.CourseInProgram, download("c-prog"))
        assertEquals(Response.CourseInPath, download("c-linear"))
        assertEquals(Response.Failure, download("c-unknown"))
        assertTrue(backend.calls.none { it == "GET courses/c-prog" || it == "GET courses/c-linear" })
        assertEquals(Response.Success, download("c-chal"))
        assertEquals(Response.Success, download("c-algebra"))
    }

    @Test
    fun aFullDeviceRefusesTheDownload() {
        signIn("bob@globex.test", "hunter2")
        // With 100 blocks of which 10 are free, the space check refuses, and no offline record is
        // created.
        ShadowStatFs.registerStats(app.filesDir, 100, 10, 10)
        assertEquals(Response.NotEnoughSpace, download("c-offline"))
        assertNull(offlineContents.get("c-offline").getOrNull())
    }

    @Test
    fun aMissingMediumRemovesTheWholeCourse() {
        signIn("bob@globex.test", "hunter2")
        assertEquals(Response.Success, download("c-broken"))
        // A course with a missing medium is accepted at first; the wait covers the background work
        // removing its record and leaving DOWNLOADING, after which it can be downloaded again.
        idleUntil { offlineContents.get("c-broken").getOrNull() == null && downloader.getDownloadState("c-broken") != DownloadState.DOWNLOADING }
        assertEquals(DownloadState.DOWNLOADABLE, downloader.getDownloadState("c-broken"))
    }

    @Test
    fun aCancelledDownloadLeavesNothing() {
        signIn("bob@globex.test", "hunter2")
        holdElementDownload()
        download("c-offline")
        // Cancelling while the element is held resets the state to DOWNLOADABLE at once, deletes
        // the thumbnail and removes the notification.
        downloader.cancel("c-offline")
        assertEquals(DownloadState.DOWNLOADABLE, downloader.getDownloadState("c-offline"))
        assertNull(koin.get<LocalMediaContentSource>().getMediaThumbnail("c-offline".toId<Any>()))
        assertTrue(notifications.isEmpty())

        elementRelease.countDown()
        // After release the held work carries on; two requests for the PDF show it ran, and the
        // sleep gives it time to finish before checking that it stored neither the element nor the
        // PDF.
        idleUntil { backend.calls.count { it == "GET medias/m-pdf" } == 2 }
        Thread.sleep(500)
        assertNull(offlineContents.get("el-1").getOrNull())
        assertNull(koin.get<LocalMediaContentSource>().getMediaContent(Media("m-pdf".toId(), Timestamp(1000), "pdf")))
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun downloadStatesFollowTheCachedCourse() {
        signIn("bob@globex.test", "hunter2")
        // Before the course is cached the state is UNKNOWN; once CourseRepository has fetched
        // them, each cached course decides between NOT_DOWNLOADABLE and DOWNLOADABLE.
        assertEquals(DownloadState.UNKNOWN, downloader.getDownloadState("c-closed"))
        runBlocking { listOf("c-closed", "c-rustici-offline", "c-chal").forEach { koin.get<CourseRepository>().getCourse(it.toId()) } }
        assertEquals(DownloadState.NOT_DOWNLOADABLE, downloader.getDownloadState("c-closed"))
        assertEquals(DownloadState.NOT_DOWNLOADABLE, downloader.getDownloadState("c-rustici-offline"))
        assertEquals(DownloadState.DOWNLOADABLE, downloader.getDownloadState("c-chal"))
    }

    @Test
    fun theRusticiPlayerIsFetchedWhenItsVersionChanged() {
        signIn("bob@globex.test", "hunter2")
        val playerDownloader = koin.get<RusticiPlayerDownloader>()
        runBlocking { playerDownloader.downloadPlayer() }
        // The player is stored in the background under the offline content id rustici_player.
        idleUntil { offlineContents.get("rustici_player").getOrNull() != null }
        assertEquals("7", runBlocking { koin.get<OfflineRusticiRepository>().getPlayerVersion() }.getOrNull())
        assertTrue(File(koin.get<FilePathProvider>().getPlayerZipFilePath()!!).exists())
        // Preparing a course must get past unzipping the player, which shows the saved zip is
        // usable.
        assertTrue(runBlocking { koin.get<PrepareCourseInteractor>().execute(PrepareCourseInteractor.Request("c-rustici".toId())) } !is PrepareCourseInteractor.Response.UnzipPlayerFailed)

        runBlocking { playerDownloader.downloadPlayer() }
        // A second call with the same version fetches nothing new, so the player is requested only
        // once in total.
        assertEquals(1, backend.calls.count { it == "GET rustici/player" })
    }

    @Test
    fun aFailedPlayerFetchKeepsTheVersion() {
        runBlocking { koin.get<RusticiPlayerDownloader>().downloadPlayer() }
        // Signed out, a player download sends no request at all.
        assertTrue(backend.calls.none { it == "GET rustici/player" })
        signIn("bob@globex.test", "hunter2")
        // Saving the backend's player document without its files field leaves the fetch nothing to
        // store, so the version must stay unset afterwards.
        backend.save("rusticiPlayer", backend.doc("rusticiPlayer", "player").let { kotlinx.serialization.json.JsonObject(it - "files") })
        runBlocking { koin.get<RusticiPlayerDownloader>().downloadPlayer() }
        idleUntil { backend.calls.contains("GET rustici/player") }
        // The request being sent doesn't mean the background work is done, so the sleep lets it
        // finish before the version is read.
        Thread.sleep(200)
        assertNull(runBlocking { koin.get<OfflineRusticiRepository>().getPlayerVersion() }.getOrNull())
    }
}
