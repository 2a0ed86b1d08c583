/*
 * Stores string settings in the app-private "settings" preferences file.
 */
package com.m360.android.util

import android.content.Context
import com.m360.mobile.util.settings.Settings

/**
 * The app's settings, in its "settings" shared preferences.
 */
class AndroidSettings(context: Context) : Settings {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    override fun readString(key: String): String? = preferences.getString(key, null)

    override fun write(key: String, value: String) {
        // apply updates memory at once and disk later, so a read right after still sees the value.
        preferences.edit().putString(key, value).apply()
    }
}
