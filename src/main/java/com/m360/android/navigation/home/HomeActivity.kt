/*
 * Reads the home screen's tab from the intent extra that newIntent writes by name.
 */
package com.m360.android.navigation.home

import android.content.Context
import android.content.Intent
import dagger.android.support.DaggerAppCompatActivity
import com.m360.mobile.util.navigation.HomeTab

/**
 * The home screen, opened on a tab.
 */
class HomeActivity : DaggerAppCompatActivity() {

    /**
     * Falls back to Feed when the extra is missing. A name that matches no HomeTab makes valueOf
     * throw IllegalArgumentException.
     */
    val tab: HomeTab get() = HomeTab.valueOf(intent.getStringExtra(EXTRA_TAB) ?: HomeTab.Feed.name)

    companion object {
        private const val EXTRA_TAB = "tab"

        fun newIntent(context: Context, tab: HomeTab): Intent =
            Intent(context, HomeActivity::class.java).putExtra(EXTRA_TAB, tab.name)
    }
}
