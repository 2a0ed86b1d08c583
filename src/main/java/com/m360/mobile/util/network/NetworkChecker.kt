package com.m360.mobile.util.network

/**
 * Tells whether the device has a network, now and as it changes.
 */
interface NetworkChecker {
    fun isNetworkAvailable(): Boolean
    fun register(listener: (Boolean) -> Unit)
    fun unregister()
}
