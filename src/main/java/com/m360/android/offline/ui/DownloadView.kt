package com.m360.android.offline.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Where a screen shows the offline download of its content.
 */
class DownloadView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
