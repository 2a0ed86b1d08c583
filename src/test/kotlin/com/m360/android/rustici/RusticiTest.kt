/*
 * Tests rustici course support: preparing an offline course from a player zip and a course zip,
 * building its offline launch link, closing it with saved state, fetching online launch links, the
 * unzipper by itself, the online repository calls, and the chrome client's page dialogs and
 * console logging. Preparation needs both zips at the paths the local media store gives and a
 * course record for the signed-in user holding a configuration. Helpers build each of these pieces
 * on its own, so a test can leave one out and check which failure comes back. Log output is
 * captured by replacing Logger.printer with RecordingPrinter.
 */
package com.m360.android.rustici

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.rustici.data.AndroidFileUnzipper
import com.m360.android.rustici.ui.RusticiChromeClient
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.rustici.core.entity.RefreshAttemptStatus
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.core.interactor.CloseCourseInteractor
import com.m360.mobile.rustici.core.interactor.GetLaunchLinkInteractor
import com.m360.mobile.rustici.core.interactor.GetOfflineCourseLaunchLinkInteractor
import com.m360.mobile.rustici.core.interactor.PrepareCourseInteractor
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.rustici.data.OnlineRusticiRepository
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.isSuccess
import com.m360.mobile.util.log.Logger
import com.m360.mobile.util.toId
import com.m360.mobile.util.ui.Strings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(AndroidJUnit4::class)
class RusticiTest : AppTest() {
    private val courseId = "c-rustici".toId<RusticiCourse>()
    private val media get() = koin.get<LocalMediaContentSource>()
    private val offline get() = koin.get<OfflineRusticiRepository>()

    /**
     * Creates any missing parent directories first, then writes each name and text pair as one
     * entry; use closes the stream even if a write throws.
     */
    private fun zip(path: String, vararg entries: Pair<String, String>) = ZipOutputStream(File(path).apply { parentFile!!.mkdirs() }.outputStream()).use { zip ->
        entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
    }

    private fun storeCourse(configuration: String?) = runBlocking {
        // The record uses registration reg-bob, version 3 and no runtime XML; a null configuration
        // makes writing the configuration file fail during preparation.
        offline.saveCourse(RusticiCourse(courseId, "m-rustici", "reg-bob", "u-bob".toId(), 3, configuration, null, "a-bob-rustici".toId()))
    }

    private fun prepare() = runBlocking { koin.get<PrepareCourseInteractor>().execute(PrepareCourseInteractor.Request(courseId)) }

    /**
     * Closing passes the new configuration saved and the runtime XML <runtime/>, which the close
     * test then finds on the stored record.
     */
    private fun close() = runBlocking { koin.get<CloseCourseInteractor>().execute(CloseCourseInteractor.Request(courseId, "saved", "<runtime/>")) }

    /**
     * Writes a player zip holding one page and a course zip holding an index under course/.
     */
    private fun zips() {
        zip(media.getRusticiPlayerZipFile().filePath, "modern.html" to "<html/>")
        zip(media.getRusticiCourseZipFile(courseId.raw).filePath, "course/index.html" to "<course/>")
    }

    @Test
    fun offlineCourseIsPreparedLaunchedAndClosed() {
        signIn("bob@globex.test", "hunter2")
        // The configuration contains the placeholder, which preparation replaces with the file URL
        // of the unzipped course folder.
        storeCourse("var course = '${PrepareCourseInteractor.COURSE_PATH_PLACEHOLDER}';")
        zips()

        assertEquals(PrepareCourseInteractor.Response.Success, prepare())
        val paths = koin.get<FilePathProvider>()
        val courseDirectory = paths.getCourseDirectoryPath(courseId)!!
        assertTrue(File(courseDirectory, "course/index.html").exists())
        assertEquals("var course = 'file://$courseDirectory/course/';", File(paths.getPlayerConfigurationFilePath()!!).readText())

        val link = (koin.get<GetOfflineCourseLaunchLinkInteractor>().execute() as GetOfflineCourseLaunchLinkInteractor.Response.Success).launchLink
        // The offline link is the player home page as a file URL, with the configuration file
        // passed as the playerConfUrl query.
        assertEquals("file://${paths.getPlayerHomeWebPagePath()}?playerConfUrl=configuration.js", link)
        // Dropping the scheme and the query leaves a path to a file that preparation actually
        // unzipped.
        assertTrue(File(link.removePrefix("file://").substringBefore('?')).exists())

        assertEquals(CloseCourseInteractor.Response.Success, close())
        val stored = runBlocking { offline.getCourses(courseId) }.getOrThrow().single()
        assertEquals("saved" to "<runtime/>", stored.configuration to stored.runtimeXml)

        val online = runBlocking { koin.get<GetLaunchLinkInteractor>().execute(GetLaunchLinkInteractor.Request("a-bob-rustici".toId())) }
        // The online link is the backend's us URL followed by /rustici/launch/ and the attempt's
        // registration.
        assertEquals(GetLaunchLinkInteractor.Response.Success(backend.url("us") + "/rustici/launch/reg-bob"), online)
    }

    @Test
    fun prepareStopsAtTheFirstFailure() {
        signIn("bob@globex.test", "hunter2")
        // Preparation stops at the first failing step: with no player zip, unzipping the player
        // fails.
        assertEquals(PrepareCourseInteractor.Response.UnzipPlayerFailed, prepare())
        zip(media.getRusticiPlayerZipFile().filePath, "modern.html" to "<html/>")
        // With only the player zip, unzipping the course fails.
        assertEquals(PrepareCourseInteractor.Response.UnzipCourseFailed, prepare())
        zip(media.getRusticiCourseZipFile(courseId.raw).filePath, "../outside.html" to "x")
        // A course entry that climbs out with ../ is refused, so unzipping the course fails as
        // well.
        assertEquals(PrepareCourseInteractor.Response.UnzipCourseFailed, prepare())

        zips()
        // Both zips are present but no course record exists, which gives a generic failure.
        assertTrue(prepare() is PrepareCourseInteractor.Response.Failure)
        storeCourse(null)
        // A record with a null configuration gets through unzipping and fails when the
        // configuration file is written.
        assertEquals(PrepareCourseInteractor.Response.CreatingConfigurationFileFailed, prepare())
    }

    @Test
    fun withoutAnAccountNothingIsPreparedOrClosed() {
        storeCourse("conf")
        zips()
        // Signed out, both preparing and closing fail even though the record and both zips exist.
        assertTrue(prepare() is PrepareCourseInteractor.Response.Failure)
        assertTrue(close() is CloseCourseInteractor.Response.Failure)
        signIn("bob@globex.test", "hunter2")
        runBlocking { offline.deleteCourse(courseId, "u-bob".toId()) }
        // Signed in but with the user's record deleted, closing still fails.
        assertTrue(close() is CloseCourseInteractor.Response.Failure)
    }

    @Test
    fun launchLinkOfAnotherUsersAttemptFailsAndIsReported() {
        signIn("bob@globex.test", "hunter2")
        val logged = mutableListOf<Logger.Level>()
        // Each logged level is recorded, leaving the test's output out of the check.
        Logger.printer = RecordingPrinter { level, _ -> logged += level }
        val response = runBlocking { koin.get<GetLaunchLinkInteractor>().execute(GetLaunchLinkInteractor.Request("a-ann-rustici".toId())) }
        assertTrue(response is GetLaunchLinkInteractor.Response.Failure)
        // Fetching the link for another user's attempt fails and is logged once, at ERROR.
        assertEquals(listOf(Logger.Level.ERROR), logged)
    }

    @Test
    fun unzipperWipesTheDestinationAndRejectsEntriesOutsideIt() {
        // A stale file is put in the destination first so the test can show it is wiped.
        val destination = File(app.filesDir, "unzipped").apply { mkdirs(); resolve("old.txt").writeText("old") }
        val good = File(app.filesDir, "good.zip").path.also { zip(it, "a/b.txt" to "b") }
        assertTrue(AndroidFileUnzipper().unzip(good, destination.path))
        // Only the folder a is left, so the stale file was removed before extracting.
        assertEquals(listOf("a"), destination.list()!!.toList())
        val evil = File(app.filesDir, "evil.zip").path.also { zip(it, "../../escaped.txt" to "x") }
        // An entry named ../../escaped.txt would land in the parent of filesDir; unzip returns
        // false and the file is never written there.
        assertFalse(AndroidFileUnzipper().unzip(evil, destination.path))
        assertFalse(File(app.filesDir.parentFile, "escaped.txt").exists())
    }

    @Test
    fun onlineRepositoryRegistersSynchronisesAndReads() = runBlocking {
        signIn("bob@globex.test", "hunter2")
        val online = koin.get<OnlineRusticiRepository>()
        val attemptId = "a-bob-rustici".toId<com.m360.mobile.attempt.core.entity.Attempt>()
        // The registration id created for the attempt is reused by the calls below.
        val registration = online.createRegistration(attemptId.raw).getOrThrow()
        assertTrue(online.synchroniseCourseConfiguration(attemptId, registration, "synced").isSuccess)

        storeCourse("local")
        // With no registration the result holds a NoSuchElementException instead of a
        // configuration.
        assertTrue(online.getCourseConfiguration(attemptId, "u-bob".toId(), courseId, null).secondOrNull is NoSuchElementException)
        assertEquals("synced", online.getCourseConfiguration(attemptId, "u-bob".toId(), courseId, registration).getOrThrow())
        // Reading with the registration also updates the local record, replacing its registration
        // and its configuration local with synced.
        assertEquals(registration to "synced", offline.getCourses(courseId).getOrThrow().single().let { it.registrationId to it.configuration })

        // Only courses the backend knows come back: the unknown id is dropped and the known one
        // carries version 3.
        assertEquals(listOf(courseId to 3), online.getCoursesVersion(listOf(courseId, "other".toId()), "en").getOrThrow())
        assertTrue(online.checkCourseCanBeOffline(courseId, "en").getOrThrow())
        assertEquals(RefreshAttemptStatus.COMPLETED, online.refreshAttempt(attemptId.raw).getOrThrow())
    }

    /**
     * Accepts every level except DEBUG and passes only the level and message to the callback,
     * ignoring tag and throwable.
     */
    private class RecordingPrinter(val onLog: (Logger.Level, String?) -> Unit) : Logger.Printer {
        override fun isLoggable(level: Logger.Level) = level != Logger.Level.DEBUG
        override fun log(level: Logger.Level, tag: String, throwable: Throwable?, message: String?) = onLog(level, message)
    }

    /**
     * Records the prompt's text for a prompt result and confirmed for any other, so a cancel can't
     * be told apart here; the confirm check reads the result's shadow instead.
     */
    private class Result : JsResult.ResultReceiver {
        var answer: String? = null
        override fun onJsResultComplete(result: JsResult) {
            answer = (result as? JsPromptResult)?.stringResult ?: "confirmed"
        }
    }

    @Test
    fun pageDialogsAnswerTheScriptAndConsoleMessagesAreLogged() {
        val webView = WebView(setUpActivity(Activity::class.java).get())
        val client = RusticiChromeClient()
        // Always the most recently shown dialog, so each step below acts on the dialog it has just
        // opened.
        fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        fun title(dialog: AlertDialog) = shadowOf(dialog).title.toString()

        val alert = Result()
        assertTrue(client.onJsAlert(webView, null, "Hello", JsResult(alert)))
        // An alert uses the info title and the page's message, and it can't be dismissed without a
        // button.
        assertEquals(Strings["info"] to "Hello", title(dialog()) to shadowOf(dialog()).message.toString())
        assertFalse(shadowOf(dialog()).isCancelable)
        // Idling the main looper lets the button's click reach the result before it is checked.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }
        assertEquals("confirmed", alert.answer)

        val confirmResult = JsResult(Result())
        client.onJsConfirm(webView, null, "Sure?", confirmResult)
        assertEquals(Strings["action_confirm"], title(dialog()))
        // The negative button cancels the confirm result.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick().also { ShadowLooper.idleMainLooper() }
        assertTrue(shadowOf(confirmResult).wasCancelled())

        val prompt = Result()
        client.onJsPrompt(webView, null, "Name?", null, JsPromptResult(prompt))
        assertEquals(Strings["question"], title(dialog()))
        // The prompt's view is a LinearLayout whose first child is the text field, with margins of
        // 16dp at the start and 8dp on top in pixels: at density 1.5 that is 24 and 12.
        val layout = shadowOf(dialog()).view as LinearLayout
        val editText = layout.getChildAt(0) as EditText
        val density = app.resources.displayMetrics.density
        assertEquals((16 * density).toInt() to (8 * density).toInt(), (editText.layoutParams as LinearLayout.LayoutParams).let { it.marginStart to it.topMargin })
        editText.setText("Ann")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }
        assertEquals("Ann", prompt.answer)

        val logged = mutableListOf<Pair<Logger.Level, String?>>()
        Logger.printer = RecordingPrinter { level, message -> logged += level to message }
        // Each console message is named after its level, so the logged text shows how levels map:
        // TIP to VERBOSE, LOG to INFO, WARNING to WARN and ERROR to ERROR; the expected list has
        // no DEBUG entry, matching the printer refusing that level.
        ConsoleMessage.MessageLevel.entries.forEach { client.onConsoleMessage(ConsoleMessage(it.name, "page", 1, it)) }
        assertEquals(
            listOf(Logger.Level.VERBOSE to "TIP", Logger.Level.INFO to "LOG", Logger.Level.WARN to "WARNING", Logger.Level.ERROR to "ERROR"),
            logged,
        )
    }
}
