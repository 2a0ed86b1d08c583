/*
 * Drives CameraActivity through the app's Robolectric setup and reads the result it finishes with.
 * A photo must come back as a decodable file of the camera's frame size, and a video as a
 * non-empty file. A recording still running after fifteen minutes stops with a toast. An
 * unwritable cache folder cancels with a toast naming it. Launching without an action shows both
 * buttons and keeps one fragment across recreation.
 */
package com.m360.android.attachments

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.m360.android.AppTest
import com.m360.android.attachments.camera.view.CameraActivity
import com.m360.android.attachments.camera.view.CameraFragment
import com.m360.android.attachments.camera.presenter.CameraPresenter
import com.wonderkiln.camerakit.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class CameraTest : AppTest() {

    /**
     * Launched for result so the test can read the code and data the activity finishes with.
     */
    private fun launch(intent: Intent) = ActivityScenario.launchActivityForResult<CameraActivity>(intent)

    /**
     * onActivity runs on the main thread. The view is captured in a local variable and returned
     * after it.
     */
    private fun <T : View> ActivityScenario<CameraActivity>.view(id: Int): T {
        var view: T? = null
        onActivity { view = it.findViewById(id) }
        return view!!
    }

    /**
     * Idling the main looper runs the work the click posted before the test goes on.
     */
    private fun ActivityScenario<CameraActivity>.click(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ActivityScenario<CameraActivity>.awaitResult(): Pair<Int, Intent?> {
        // Waits, at most five seconds through idleUntil, until the activity is finishing, when its
        // result is set.
        idleUntil { var finishing = false; onActivity { finishing = it.isFinishing }; finishing }
        return result.resultCode to result.resultData
    }

    @Test
    fun aPhotoIsTakenAndReturnedAsAJpegFile() {
        val scenario = launch(CameraActivity.newPhotoIntent(app))
        // A photo intent shows only the take-picture button.
        assertEquals(View.VISIBLE to View.GONE, scenario.view<View>(R.id.take_picture_fab).visibility to scenario.view<View>(R.id.record_video_fab).visibility)
        var fragment: CameraFragment? = null
        scenario.onActivity { fragment = it.supportFragmentManager.fragments.single() as CameraFragment }
        assertTrue(fragment!!.presenter is CameraPresenter)

        scenario.click(R.id.take_picture_fab)
        val (code, data) = scenario.awaitResult()
        assertEquals(Activity.RESULT_OK, code)
        val image = BitmapFactory.decodeFile(data!!.data!!.path)
        // The decoded JPEG must have the camera view's frame width and height.
        assertEquals(CameraView.FRAME_WIDTH to CameraView.FRAME_HEIGHT, image.width to image.height)
    }

    @Test
    fun aVideoIsRecordedUntilTappedAgain() {
        val scenario = launch(CameraActivity.newVideoIntent(app))
        assertEquals(View.GONE, scenario.view<View>(R.id.take_picture_fab).visibility)
        scenario.click(R.id.record_video_fab)
        // While recording, the button shows the stop icon, so a second tap ends the recording.
        assertEquals(R.drawable.ic_stop, shadowOf(scenario.view<FloatingActionButton>(R.id.record_video_fab).drawable).createdFromResId)
        scenario.click(R.id.record_video_fab)
        val (code, data) = scenario.awaitResult()
        assertEquals(Activity.RESULT_OK, code)
        assertNotEquals(0L, File(data!!.data!!.path!!).length())
    }

    @Test
    fun aRecordingLeftRunningStopsAfterFifteenMinutes() {
        val scenario = launch(CameraActivity.newVideoIntent(app))
        scenario.click(R.id.record_video_fab)
        // Moves the main looper's clock fifteen minutes ahead, so the recording's timeout fires
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertEquals(app.getString(R.string.video_recording_timeout), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, scenario.awaitResult().first)
    }

    @Test
    fun withoutAnActionBothButtonsShowAndRecreationKeepsOneFragment() {
        // An intent without an action opens both the photo and the video mode.
        val scenario = launch(Intent(app, CameraActivity::class.java))
        assertEquals(View.VISIBLE to View.VISIBLE, scenario.view<View>(R.id.take_picture_fab).visibility to scenario.view<View>(R.id.record_video_fab).visibility)
        // Recreating must not add a second fragment on top of the restored one.
        scenario.recreate()
        scenario.onActivity { assertEquals(1, it.supportFragmentManager.fragments.size) }
    }

    @Test
    fun aFileThatCannotBeWrittenEndsWithoutAResult() {
        // A plain file named "camera" takes the place of the folder, so the capture cannot be
        // written.
        File(app.cacheDir, "camera").writeText("a file where the folder goes")
        val scenario = launch(CameraActivity.newPhotoIntent(app))
        scenario.click(R.id.take_picture_fab)
        assertEquals(Activity.RESULT_CANCELED, scenario.awaitResult().first)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("camera"))
    }
}
