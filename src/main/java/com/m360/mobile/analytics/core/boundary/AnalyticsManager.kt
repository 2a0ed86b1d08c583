package com.m360.mobile.analytics.core.boundary

interface AnalyticsEvent {
    val name: String
}

/**
 * Sends the app's events to the analytics service.
 */
interface AnalyticsManager {
    /**
     * Not suspending, so it can be called from code outside coroutines.
     */
    fun logEvent(event: AnalyticsEvent)
}
