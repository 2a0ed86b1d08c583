/*
 * Gives each capture a new file and reports to the view. A video request gets an empty .mp4 file
 * to record into; a photo is written as JPEG on the IO dispatcher and returned as a file Uri. Any
 * exception ends the screen through finishWithError with its message, which may be null.
 */
package com.m360.android.attachments.camera.presenter

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.m360.android.attachments.camera.CameraContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

/**
 * Keeps the photos and videos taken in a "camera" folder of the app's cache.
 */
class CameraPresenter @Inject constructor(
    private val view: CameraContract.View,
    private val context: Context,
    private val scope: CoroutineScope,
) : CameraContract.Presenter {

    /**
     * newFile runs on the calling thread here; a failure to create the folder or the file goes to
     * finishWithError instead of recording.
     */
    override fun recordVideo() {
        runCatching { newFile("mp4") }.fold({ view.startRecordingVideo(it) }, { view.finishWithError(it.message) })
    }

    override fun onImageShot(bitmap: Bitmap) {
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    newFile("jpg").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) } }
                }
            }.fold({ view.finishWithResult(Uri.fromFile(it)) }, { view.finishWithError(it.message) })
        }
    }

    private fun newFile(extension: String): File {
        val directory = File(context.cacheDir, "camera")
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create $directory")
        // A random UUID name keeps captures from overwriting each other.
        return File(directory, "${UUID.randomUUID()}.$extension").apply { createNewFile() }
    }

    private companion object {
        const val JPEG_QUALITY = 90
    }
}
