/*
 * Turns a retry request into opening CoursePlayerActivity with the request's ids, then calls its
 * onRetried callback.
 */
package com.m360.android.player.navigation

import android.content.Context
import android.content.Intent
import com.m360.android.player.courseplayer.ui.view.CoursePlayerActivity
import com.m360.mobile.player.navigation.PlayerRetryNavigation
import com.m360.mobile.player.navigation.PlayerRetryNavigator

/**
 * Opens the course player on the question to answer again, then tells the caller.
 */
class AndroidPlayerRetryNavigator(private val context: Context) : PlayerRetryNavigator {

    override fun navigate(navigation: PlayerRetryNavigation) {
        when (navigation) {
            is PlayerRetryNavigation.ResponseRetry -> {
                // Starting an activity from a context that is not an activity needs the new-task
                // flag.
                context.startActivity(
                    CoursePlayerActivity.newRetryIntent(context, navigation.correctionId, navigation.courseElementId, navigation.courseId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                // This runs as soon as the launch is requested, not once the question is answered.
                navigation.onRetried()
            }
        }
    }
}
