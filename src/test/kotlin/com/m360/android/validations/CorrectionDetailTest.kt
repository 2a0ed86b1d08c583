/*
 * Checks the learner correction detail flow in two ways: by launching activities and polling the
 * Compose tree for text, and by pulling interactors, presenters and mappers from the Koin graph
 * and calling them directly. Presenters get a CoroutineScope on Dispatchers.Unconfined, so the
 * work they start runs on the calling thread until its first suspension. idleUntil then waits for
 * the asynchronous results. Navigation is observed by collecting the presenter's navigation flow
 * in a second Unconfined scope, launched before any call that could emit. Tests that read seeded
 * data sign in first; the mapper test and the loading-state test do not.
 */
package com.m360.android.validations

import android.widget.TextView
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
import com.m360.android.media.ui.mediapreview.presenter.MediaPreviewListPresenter
import com.m360.android.player.courseplayer.ui.view.CoursePlayerActivity
import com.m360.android.validations.detail.LearnerCorrectionDetailActivity
import com.m360.mobile.player.navigation.PlayerRetryNavigator
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.ui.Strings
import com.m360.mobile.validations.core.entity.Submission
import com.m360.mobile.validations.core.interactor.GetCorrectionInteractor
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModel
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModelMapper
import com.m360.mobile.validations.ui.correction.LearnerCorrectionDetailPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CorrectionDetailTest : AppTest() {
    /**
     * The rule starts with no activity of its own. The tests launch the activities, and the rule
     * is only used to query and drive the Compose nodes those activities show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls for up to 5,000 ms until at least one node's text equals this string (hasText matches
     * the whole text by default), and fails the test on timeout.
     */
    private fun awaitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Blocks the test thread on the interactor, and forceRefresh = true sends every call to the
     * backend. Because of that, the load of corr-1 after the htmls store is cleared sees the
     * change instead of an earlier result.
     */
    private fun load(id: String) = runBlocking { koin.get<GetCorrectionInteractor>().execute(GetCorrectionInteractor.Request(id, forceRefresh = true)) }

    @Test
    fun correctionShowsItsSubmissionsAndRetriesInThePlayer() {
        signIn("bob@globex.test", "hunter2")
        launchActivity<LearnerCorrectionDetailActivity>(LearnerCorrectionDetailActivity.createIntent(app, "corr-1"))
        // The pager opens on the last submission, so the counter reads 2 of 2 before any swipe.
        awaitText(Strings.format("submission_number_formatted", 2, 2))
        compose.onNodeWithText("2 / 2").assertExists()
        awaitText("photo.png")
        // onNode requires exactly one match, so this targets the only horizontally scrollable
        // node, the pager. Swiping right moves back one page, to 1 / 2.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).performTouchInput { swipeRight() }
        awaitText("1 / 2")
        awaitText("notes.pdf")

        // A second presenter, separate from the activity's, is driven directly to check the retry
        // navigation.
        val presenter = koin.get<LearnerCorrectionDetailPresenter> { parametersOf(CoroutineScope(Dispatchers.Unconfined)) }
        val navigator = koin.get<PlayerRetryNavigator>()
        // The collector has to be subscribed before retry is called, or the navigation event would
        // reach no one. With Unconfined it subscribes before launch returns.
        CoroutineScope(Dispatchers.Unconfined).launch { presenter.navigation.collect(navigator::navigate) }
        presenter.start("corr-1", forceRefresh = true)
        // retry only acts once the model is Content (see retryAndPageChangesWaitForContent), so
        // the test waits for the load to finish.
        idleUntil { presenter.uiModel.value is CorrectionDetailUiModel.Content }
        var retried = false
        presenter.retry("corr-1") { retried = true }
        assertTrue(retried)
        // The navigator started the player through the application context, so Robolectric's
        // shadow records that intent as the next started activity.
        val player = shadowOf(app).nextStartedActivity
        assertEquals(CoursePlayerActivity::class.java.name, player.component!!.className)
        // Launching the recorded intent checks that it carries enough for the player to show its
        // first fragment, whose view is a TextView.
        launchActivity<CoursePlayerActivity>(player).onActivity { activity ->
            idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() && activity.supportFragmentManager.fragments[0].view != null }
            assertEquals("Explain", (activity.supportFragmentManager.fragments[0].requireView() as TextView).text)
        }
    }

    @Test
    fun aMissingItemShowsAnErrorThatRetries() {
        signIn("bob@globex.test", "hunter2")
        // corr-3 cannot be fully loaded from the seed, so the screen shows the retry action
        // instead of content.
        launchActivity<LearnerCorrectionDetailActivity>(LearnerCorrectionDetailActivity.createIntent(app, "corr-3"))
        awaitText(Strings["retry"])
        // Adding the sub-late submission to the backend is what lets the next load succeed, which
        // then shows a single submission (1 / 1).
        backend.save("submissions", Json.parseToJsonElement("""{"id": "sub-late", "status": "Success"}""") as JsonObject)
        compose.onNodeWithText(Strings["retry"]).performClick()
        awaitText(Strings.format("submission_number_formatted", 1, 1))
        // No request for an HTML resource was recorded while this correction was loaded.
        assertTrue(backend.calls.none { it.startsWith("GET htmls/") })
    }

    @Test
    fun instructionsAndTrainingNameAreOptionalButOtherFailuresAreNot() {
        signIn("bob@globex.test", "hunter2")
        val full = load("corr-1") as GetCorrectionInteractor.Response.Success
        // Instructions come back as the raw HTML text stored under htmls, and the detailed
        // submission carries its messages as a list.
        assertEquals("<p>Check the units</p>" to "Physics", full.instructions to full.trainingName)
        assertEquals(listOf("Try again"), full.detailedSubmissions.first().messages)
        val blank = load("corr-2") as GetCorrectionInteractor.Response.Success
        // corr-2 has neither part: the instructions become null and the training name an empty
        // string, and the load still succeeds.
        assertEquals(null to "", blank.instructions to blank.trainingName)
        backend.store.getValue("htmls").clear()
        // With the htmls store emptied, the same correction still loads, with null instructions.
        assertNull((load("corr-1") as GetCorrectionInteractor.Response.Success).instructions)
        // An unknown id is a real failure: the Failure response wraps an ApiRequest error with
        // status 404.
        assertEquals(404, ((load("corr-unknown") as GetCorrectionInteractor.Response.Failure).error as M360Error.ApiRequest).statusCode)
    }

    @Test
    fun eachStatusHasItsBadge() {
        val mapper = koin.get<CorrectionDetailUiModelMapper>()
        // Only Success, Failure and ToRetry get a badge. ToAssess and a missing status both map to
        // no result.
        assertEquals(listOf(Strings["validated"], Strings["rejected"], Strings["try_again"], null, null),
            listOf(Submission.Status.Success, Submission.Status.Failure, Submission.Status.ToRetry, Submission.Status.ToAssess, null)
                .map { mapper.getResult(it)?.text })
    }

    @Test
    fun retryAndPageChangesWaitForContent() {
        val presenter = koin.get<LearnerCorrectionDetailPresenter> { parametersOf(CoroutineScope(Dispatchers.Unconfined)) }
        var navigations = 0
        CoroutineScope(Dispatchers.Unconfined).launch { presenter.navigation.collect { navigations++ } }
        // Before start is called, both calls are ignored, and the model stays the same Loading
        // object (assertSame, not just equal).
        presenter.onPageChange(1)
        presenter.retry("corr-1")
        assertSame(CorrectionDetailUiModel.Loading, presenter.uiModel.value)
        // Without a sign-in, this load ends in Error, which gives a settled model that is not
        // Content.
        presenter.start("corr-1", forceRefresh = true)
        idleUntil { presenter.uiModel.value is CorrectionDetailUiModel.Error }
        presenter.onPageChange(1)
        presenter.retry("corr-1")
        // Neither call emitted a navigation in either state, and the Error model was left in
        // place.
        assertEquals(0, navigations)
        assertTrue(presenter.uiModel.value is CorrectionDetailUiModel.Error)
    }

    @Test
    fun failedPreviewsAreLeftOut() {
        signIn("bob@globex.test", "hunter2")
        val presenter = koin.get<MediaPreviewListPresenter> { parametersOf(CoroutineScope(Dispatchers.Unconfined)) }
        // Three media ids are given. m-gone's preview cannot be built, so it is dropped and the
        // other two keep their order.
        presenter.assign("Explain", null, listOf("m-img", "m-gone", "m-pdf"), "q-1")
        idleUntil { presenter.uiModel.value.isNotEmpty() }
        assertEquals(listOf("photo", "notes"), presenter.uiModel.value.map { it.name })
    }
}
