/*
 * Compares a required minimum against a fixed number. When the check fails, it opens the update
 * screen if the app is in the foreground and returns false.
 */
package com.m360.android.util

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.m360.android.navigation.appupdate.AppUpdateActivity

class ApiMinVersionDelegate(private val context: Context) {

    fun isAppCompatibleWithApi(minVersion: Int): Boolean {
        // Equal values pass, while a minVersion one above the constant fails.
        val isCompatible = 65233 >= minVersion
        if (!isCompatible) {
            showAppUpdateAlert()
        }
        return isCompatible
    }

    private fun showAppUpdateAlert() {
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            context.startActivity(AppUpdateActivity.createIntent(context))
        }
    }
}
