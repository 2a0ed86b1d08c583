/*
 * Robolectric tests of the PDF viewer and of opening it from a learner correction. open launches
 * the viewer with or without a media id. shown reads the view the activity currently displays from
 * the content root, and awaitShown idles until that view matches a predicate. contentDownloads
 * counts content GETs in the stub's call log. load calls LoadPdfFileInteractor directly, so the
 * tests can check when a kept file is reused or downloaded again.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.android.media

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.validations.detail.LearnerCorrectionDetailActivity
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.interactor.LoadPdfFileInteractor
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.util.Timestamp
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.toId
import com.m360.stubs.backend.with
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class PdfViewerTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A null id launches a bare intent without any media extra.
     */
    private fun open(mediaId: String?) = launchActivity<PdfViewerActivity>(
        if (mediaId == null) android.content.Intent(app, PdfViewerActivity::class.java) else PdfViewerActivity.createIntent(app, mediaId),
    )

    private fun ActivityScenario<PdfViewerActivity>.shown(): android.view.View? {
        var view: android.view.View? = null
        // onActivity runs synchronously, so view is set when it returns; the cast fails if the
        // content root's first child is not a ViewGroup.
        onActivity { view = (it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) }
        return view
    }

    private fun ActivityScenario<PdfViewerActivity>.awaitShown(predicate: (android.view.View?) -> Boolean) = idleUntil { predicate(shown()) }

    /**
     * Counts only exact "GET medias/<id>/content" entries, that is, downloads of the file itself.
     */
    private fun contentDownloads(id: String) = backend.calls.count { it == "GET medias/$id/content" }

    private fun load(id: String) = runBlocking { koin.get<LoadPdfFileInteractor>().load(LoadPdfFileInteractor.Request(id.toId())) }

    @Test
    fun aMediaPdfIsDownloadedAndItsPagesDrawn() {
        signIn("bob@globex.test", "hunter2")
        val scenario = open("m-pdf")
        // A ScrollView whose LinearLayout holds at least one child means pages were drawn.
        scenario.awaitShown { it is ScrollView && (it.getChildAt(0) as LinearLayout).childCount > 0 }
        val path = (load("m-pdf") as LoadPdfFileInteractor.Response.Success).filePath
        // A PDF file starts with the "%PDF" header, so the kept file is the real document.
        assertTrue(File(path).readText().startsWith("%PDF"))
        // The direct load after display reused the kept file, so there was still one download.
        assertEquals(1, contentDownloads("m-pdf"))
    }

    @Test
    fun aFileThatIsNotAPdfIsDeletedAndShowsAnError() {
        signIn("bob@globex.test", "hunter2")
        val scenario = open("m-bad")
        // A LinearLayout with a Button at index 1 is the error view with its retry button.
        scenario.awaitShown { it is LinearLayout && it.getChildAt(1) is Button }
        assertEquals(1, contentDownloads("m-bad"))
        // No local content remains for that media, so the bad file was not kept.
        assertNull(koin.get<LocalMediaContentSource>().getMediaContent(Media("m-bad".toId(), Timestamp(3000), "pdf")))
    }

    @Test
    fun anUnknownMediaShowsAnErrorThatRetries() {
        signIn("bob@globex.test", "hunter2")
        val scenario = open("m-new")
        scenario.awaitShown { it is LinearLayout }
        // Copies the PDF media document under the missing id, so the retry click can now succeed.
        backend.save("medias", backend.doc("medias", "m-pdf").with("id" to JsonPrimitive("m-new")))
        (scenario.shown() as LinearLayout).getChildAt(1).performClick()
        scenario.awaitShown { it is ScrollView }
    }

    @Test
    fun aKeptCopyIsReusedUntilTheMediaChanges() {
        signIn("bob@globex.test", "hunter2")
        // Two loads with the media unchanged cause one download; a new modifiedAt forces a second.
        load("m-pdf")
        load("m-pdf")
        assertEquals(1, contentDownloads("m-pdf"))
        backend.save("medias", backend.doc("medias", "m-pdf").with("modifiedAt" to JsonPrimitive(5000)))
        load("m-pdf")
        assertEquals(2, contentDownloads("m-pdf"))
        // An unknown media fails with an ApiRequest error carrying status 404.
        assertEquals(404, ((load("m-unknown") as LoadPdfFileInteractor.Response.Failure).error as M360Error.ApiRequest).statusCode)
    }

    @Test
    fun withoutAMediaNothingLoads() {
        val scenario = open(null)
        // refresh is called by hand with no media set; after idling, nothing is shown.
        scenario.onActivity { it.presenter.refresh() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, scenario.shown())
        // only the app's start asks who is signed in
        assertTrue(backend.calls.all { it == "GET users/me" })
    }

    @Test
    fun aPdfOfTheCorrectionOpensInTheViewer() {
        signIn("bob@globex.test", "hunter2")
        launchActivity<LearnerCorrectionDetailActivity>(LearnerCorrectionDetailActivity.createIntent(app, "corr-1"))
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("2 / 2")).fetchSemanticsNodes().isNotEmpty() }
        // The node with a horizontal scroll range is swiped right, after which the notes.pdf item
        // must appear.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).performTouchInput { swipeRight() }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("notes.pdf")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("notes.pdf").performClick()
        // Clicking the PDF starts PdfViewerActivity.
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
