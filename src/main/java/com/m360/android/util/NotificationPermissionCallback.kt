/*
 * Asks Batch for push notification permission each time the home activity resumes and ignores
 * every other activity.
 */
package com.m360.android.util

import android.app.Activity

import com.m360.android.navigation.home.HomeActivity

object NotificationPermissionCallback : EmptyActivityLifecycleCallbacks() {

    override fun onActivityResumed(activity: Activity) {
        if (activity is HomeActivity) {
            BatchManager.requestPushPermission(activity.application)
        }
    }
}
