/*
 * Reports connectivity to shared code through NetworkChecker. register stores a single listener
 * and, on Android N and later, forwards default-network availability and loss to it as true or
 * false. unregister detaches that same callback object.
 */
package com.m360.android.core.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import com.m360.mobile.util.network.NetworkChecker

class AppNetworkChecker(context: Context) : NetworkChecker {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var listener: (Boolean) -> Unit = {}

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = listener(true)
        override fun onLost(network: Network) = listener(false)
    }

    override fun isNetworkAvailable(): Boolean = connectivityManager.activeNetworkInfo != null

    override fun register(listener: (Boolean) -> Unit) {
        this.listener = listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } else {
            // Below Android N no callback is registered, so the listener gets the current state
            // once and never hears about later changes, and unregister does nothing.
            listener(isNetworkAvailable())
        }
    }

    override fun unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }
}
