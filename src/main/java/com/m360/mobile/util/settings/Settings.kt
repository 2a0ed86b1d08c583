package com.m360.mobile.util.settings

/**
 * Values the app keeps on the device between runs.
 */
interface Settings {
    /**
     * Only strings are kept; callers convert other types themselves.
     */
    fun readString(key: String): String?
    fun write(key: String, value: String)
}
