package com.m360.android.util.navigator

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.m360.mobile.util.navigation.ExternalNavigation

/**
 * Opens what lies outside the app: a url in the browser.
 */
class AndroidExternalNavigator(private val context: Context) {

    /**
     * No NEW_TASK flag is added, so context needs to be an Activity.
     */
    fun navigate(navigation: ExternalNavigation) {
        when (navigation) {
            is ExternalNavigation.Url -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(navigation.url)))
        }
    }
}
