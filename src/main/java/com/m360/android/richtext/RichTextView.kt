package com.m360.android.richtext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view for the app's rich texts.
 */
class RichTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
