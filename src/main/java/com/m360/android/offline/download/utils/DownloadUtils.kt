package com.m360.android.offline.download.utils

import android.content.Context
import android.os.StatFs
import java.io.IOException

/**
 * Thrown when the device lacks room for a download; the message is fixed.
 */
class NotEnoughSpaceException : Exception("Not enough space on the device")

/**
 * The API answered something the download can't use.
 */
class InvalidServerResponseException(message: String) : IOException(message)

/**
 * Told how a download ended.
 */
interface DownloadCallback {
    fun finished(id: String)
    fun error(e: Exception?, id: String)
}

/**
 * Both callbacks do nothing, so a subclass overrides only the outcome it needs.
 */
open class BaseDownloadCallback : DownloadCallback {
    override fun finished(id: String) = Unit
    override fun error(e: Exception?, id: String) = Unit
}

/**
 * Whether the app's files still have room for downloads.
 */
class DiskSpaceWatcher(private val context: Context) {
    /**
     * Space is measured on the volume holding filesDir; exactly the minimum still counts as
     * enough.
     */
    fun hasEnoughSpace(): Boolean = StatFs(context.filesDir.path).availableBytes >= MINIMUM_FREE_BYTES

    private companion object {
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes; the L keeps the product a Long.
         */
        const val MINIMUM_FREE_BYTES = 50L * 1024 * 1024
    }
}
