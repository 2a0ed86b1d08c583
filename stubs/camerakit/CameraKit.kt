/*
 * Stand-in for the CameraKit camera library and the device's camera, which can't be had here
 * (the library is not served). The view shows a placeholder frame, coloured by the facing; a
 * photo is that frame, and a recording writes it, JPEG-encoded (no video encoder here), into the
 * recording's file. Only the members the app calls.
 */
package com.wonderkiln.camerakit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import java.io.File

open class CameraKitEvent

class CameraKitError(val message: String) : CameraKitEvent()

class CameraKitImage(val bitmap: Bitmap) : CameraKitEvent()

class CameraKitVideo(val videoFile: File) : CameraKitEvent()

interface CameraKitEventListener {
    fun onEvent(event: CameraKitEvent)
    fun onError(error: CameraKitError)
    fun onImage(image: CameraKitImage)
    fun onVideo(video: CameraKitVideo)
}

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val listeners = mutableListOf<CameraKitEventListener>()
    private var isOpen = false
    private var isFacingBack = true
    private var recording: File? = null

    init {
        showFrame()
    }

    fun addCameraKitListener(listener: CameraKitEventListener) {
        listeners += listener
    }

    /**
     * This only sets a flag, and the frame shows from construction, unlike CameraKit, which opens
     * the camera and starts its preview here.
     */
    fun start() {
        isOpen = true
    }

    fun stop() {
        isOpen = false
    }

    fun toggleFacing() {
        isFacingBack = !isFacingBack
        showFrame()
    }

    fun captureImage() {
        post {
            if (isOpen) {
                val image = CameraKitImage(frame())
                listeners.forEach { it.onImage(image) }
            } else {
                val error = CameraKitError("The camera is not open")
                listeners.forEach { it.onError(error) }
            }
        }
    }

    fun captureVideo(file: File) {
        recording = file
    }

    fun stopVideo() {
        val file = recording ?: return
        recording = null
        file.outputStream().use { frame().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        post { listeners.forEach { it.onVideo(CameraKitVideo(file)) } }
    }

    private fun frameColor() = if (isFacingBack) Color.DKGRAY else Color.BLUE

    private fun showFrame() = setBackgroundColor(frameColor())

    private fun frame(): Bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(frameColor()) }

    companion object {
        const val FRAME_WIDTH = 64
        const val FRAME_HEIGHT = 48
    }
}
