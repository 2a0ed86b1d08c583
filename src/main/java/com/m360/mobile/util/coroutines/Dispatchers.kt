/*
 * Exposes the kotlinx coroutine dispatchers through getters, so each read goes to the library's
 * Dispatchers object at that moment.
 */
package com.m360.mobile.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the shared code runs on.
 */
object Dispatchers {
    val Main: CoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.Main
    val Default: CoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.Default
    val IO: CoroutineDispatcher get() = kotlinx.coroutines.Dispatchers.IO
}
