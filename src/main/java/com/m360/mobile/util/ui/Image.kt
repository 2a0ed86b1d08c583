package com.m360.mobile.util.ui

import com.m360.mobile.util.Timestamp
import java.text.DateFormat
import java.util.Date

/**
 * An image to show, by its URL.
 */
data class Image(val url: String)

/**
 * The date in the device's short format.
 */
fun Timestamp.formatShortDate(): String = DateFormat.getDateInstance(DateFormat.SHORT).format(Date(milliseconds))
