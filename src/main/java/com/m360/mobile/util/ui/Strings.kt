package com.m360.mobile.util.ui

import android.annotation.SuppressLint
import android.content.Context

/**
 * The app's texts, looked up by key among its Android string resources. The Application installs
 * its context at start.
 */
object Strings {
    /**
     * Must be set before the first lookup, or reading the lateinit throws.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    operator fun get(key: String): String = context.getString(id(key))

    fun format(key: String, vararg args: Any?): String = context.getString(id(key), *args)

    /**
     * getIdentifier returns 0 for an unknown name; this throws instead of passing 0 on.
     */
    private fun id(key: String): Int = context.resources.getIdentifier(key, "string", context.packageName)
        .takeIf { it != 0 } ?: throw IllegalArgumentException("No string resource named $key")
}

/**
 * The app's drawables, looked up by name among its Android resources.
 */
object Drawables {
    /**
     * Unlike Strings, this returns 0 for an unknown name instead of throwing.
     */
    fun getRes(name: String): Int = Strings.context.resources.getIdentifier(name, "drawable", Strings.context.packageName)
}
