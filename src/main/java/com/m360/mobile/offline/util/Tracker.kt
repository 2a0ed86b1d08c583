package com.m360.mobile.offline.util

/**
 * Follows a download made of several children.
 */
interface Tracker {
    fun failed(exception: Exception?)
    fun childHasFinished()
}

class CannotBeDeletedException(message: String) : Exception(message)
