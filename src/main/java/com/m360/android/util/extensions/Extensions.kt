package com.m360.android.util.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Names the element for UI automation: a test tag, also exposed as its resource id.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.accessibilityId(id: String): Modifier = semantics { testTagsAsResourceId = true }.testTag(id)

/**
 * [dp] density-independent pixels in this context's pixels.
 */
fun Context.dpToPx(dp: Int): Float = dp * resources.displayMetrics.density

/**
 * Starts [intent] above [parentIntent], so that leaving it lands on the parent.
 */
fun Activity.startActivity(intent: Intent, parentIntent: Intent) = startActivities(arrayOf(parentIntent, intent))
