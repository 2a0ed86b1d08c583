/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.m360.android.media.ui.viewer.image

import androidx.appcompat.app.AppCompatActivity

class FullScreenImageViewerActivity : AppCompatActivity()
