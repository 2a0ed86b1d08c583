/*
 * Stand-in for the analytics service, which can't be had here: it keeps the events the app logs,
 * in order, and writes each to the app's log.
 */
package com.m360.stubs.analytics

import com.m360.mobile.analytics.core.boundary.AnalyticsEvent
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.util.log.info

class RecordingAnalyticsManager : AnalyticsManager {
    val events = mutableListOf<AnalyticsEvent>()

    override fun logEvent(event: AnalyticsEvent) {
        events += event
        info { "analytics event ${event.name}" }
    }
}
