/*
 * Camera screen that captures a photo or video and hands the result back to the host activity.
 * Taps either go straight to CameraView (photo, switching facing) or ask the presenter to begin
 * recording. Captured bitmaps go to the presenter, but a finished video is returned directly as a
 * file Uri. The presenter calls back through CameraContract.View to start recording or to finish
 * with a result or an error. videoRecording and recordingTimeoutJob are shared by the video
 * button, the timeout coroutine and stopRecordingVideo. The preview runs only between onResume and
 * onPause.
 */
package com.m360.android.attachments.camera.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.m360.android.attachments.R
import com.m360.android.attachments.camera.CameraContract
import com.wonderkiln.camerakit.CameraKitError
import com.wonderkiln.camerakit.CameraKitEvent
import com.wonderkiln.camerakit.CameraKitEventListener
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraKitVideo
import com.wonderkiln.camerakit.CameraView
import dagger.android.support.DaggerFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CameraFragment : DaggerFragment(), CameraContract.View {

    @Inject
    lateinit var presenter: CameraContract.Presenter

    private lateinit var cameraView: CameraView
    private lateinit var photoFab: FloatingActionButton
    private lateinit var switchCameraFab: FloatingActionButton
    private lateinit var videoFab: FloatingActionButton

    /**
     * True from startRecordingVideo until stopRecordingVideo; the video button reads it to choose
     * between starting and stopping.
     */
    private var videoRecording: Boolean = false
    /**
     * Pending timeout coroutine for the current recording, or null when none is pending.
     */
    private var recordingTimeoutJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setListeners()
        initFabVisibilities()
    }

    private fun findViews(view: View) {
        cameraView = view.findViewById(R.id.cameraView)
        photoFab = view.findViewById(R.id.take_picture_fab)
        videoFab = view.findViewById(R.id.record_video_fab)
        switchCameraFab = view.findViewById(R.id.switch_camera_fab)
    }

    private fun setListeners() {
        switchCameraFab.setOnClickListener { cameraView.toggleFacing() }
        // Generic events and errors are ignored; only finished images and videos are acted on.
        cameraView.addCameraKitListener(object : CameraKitEventListener {
            override fun onEvent(event: CameraKitEvent) {}
            override fun onError(error: CameraKitError) {}
            override fun onImage(image: CameraKitImage) {
                presenter.onImageShot(image.bitmap)
            }

            // The video skips the presenter: its file becomes the activity's RESULT_OK data and
            // the activity finishes.
            override fun onVideo(video: CameraKitVideo) {
                val uri = Uri.fromFile(video.videoFile)
                finishWithResult(uri)
            }
        })
        photoFab.setOnClickListener { cameraView.captureImage() }
        videoFab.setOnClickListener {
            // Starting only asks the presenter. The flag turns true only once startRecordingVideo
            // is called back, so taps before that each call recordVideo again.
            if (videoRecording) stopRecordingVideo()
            else presenter.recordVideo()
        }
    }

    private fun initFabVisibilities() {
        // Null arguments give ACTION_BOTH, and a missing key gives Int.MIN_VALUE, which matches no
        // action, so both buttons show in either case. For example, 1 (record video) hides the
        // photo button, 2 (take photo) hides the video button, and 3 shows both.
        val actionArg: Int = arguments?.getInt(
            CAMERA_ACTION_ARG,
            Int.MIN_VALUE
        ) ?: ACTION_BOTH

        photoFab.visibility = if (actionArg != ACTION_RECORD_VIDEO) View.VISIBLE else View.GONE

        videoFab.visibility = if (actionArg == ACTION_TAKE_PHOTO) View.GONE else View.VISIBLE
    }

    override fun finishWithResult(uri: Uri) {
        val result = Intent()
        result.data = uri
        // The result Intent carries only the Uri in its data field.
        requireActivity().setResult(Activity.RESULT_OK, result)
        requireActivity().finish()
    }

    override fun finishWithError(message: String?) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        // No result is set here, so the caller receives the default RESULT_CANCELED.
        requireActivity().finish()
    }

    override fun startRecordingVideo(videoFile: File) {
        cameraView.captureVideo(videoFile)
        videoFab.setImageResource(R.drawable.ic_stop)
        videoFab.setBackgroundColor(Color.RED)
        videoRecording = true

        // Stop the recording automatically once the maximum length is reached
        recordingTimeoutJob = lifecycleScope.launch {
            delay(maximumVideoLength)
            // If the user already stopped the recording, the timeout shows no toast and does not
            // stop again.
            if (videoRecording) {
                Toast.makeText(
                    requireActivity(),
                    R.string.video_recording_timeout,
                    Toast.LENGTH_LONG
                ).show()
                stopRecordingVideo()
            }
        }
    }

    private fun stopRecordingVideo() {
        // Cancelling first keeps a manual stop from being followed by the timeout's toast and
        // second stop.
        recordingTimeoutJob?.cancel()
        recordingTimeoutJob = null
        cameraView.stopVideo()
        videoFab.setImageResource(R.drawable.ic_videocam_white_24dp)
        videoFab.setBackgroundColor(Color.TRANSPARENT)
        videoRecording = false
    }

    override fun onResume() {
        super.onResume()
        // The preview is restarted on every resume and released in onPause.
        cameraView.start()
    }

    override fun onPause() {
        super.onPause()
        cameraView.stop()
    }

    companion object {
        const val ACTION_RECORD_VIDEO: Int = 1
        const val ACTION_TAKE_PHOTO: Int = 2
        const val ACTION_BOTH: Int = 3
        const val CAMERA_ACTION_ARG: String = "CAMERA_ACTION_ARG"

        /**
         * The limit is 15 minutes, counted from the startRecordingVideo call.
         */
        val maximumVideoLength: Duration = 15.toDuration(DurationUnit.MINUTES)

        /**
         * The action is kept in the arguments Bundle so it survives fragment recreation.
         */
        internal fun newInstance(action: Int) = CameraFragment().apply {
            arguments = Bundle().apply {
                putInt(CAMERA_ACTION_ARG, action)
            }
        }
    }
}
