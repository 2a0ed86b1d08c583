package com.m360.mobile.account.core.boundary

/**
 * Told of the app's life and of the user's session.
 */
interface SessionListener {
    /**
     * Every hook suspends, so a listener may wait on I/O before returning.
     */
    suspend fun onAppCreated()
    suspend fun onAppStarted()
    suspend fun onLogin()
    suspend fun onLogout()
}
