package com.m360.mobile.offline.util

/**
 * Follows a download made of several children.
 */
interface Tracker {
    /** Once cancelled, what the children bring back is not kept. */
    val isCancelled: Boolean
    /**
     * The exception may be null, so a failure can be signalled without a cause.
     */
    fun failed(exception: Exception?)
    fun childHasFinished()
}

class CannotBeDeletedException(message: String) : Exception(message)
