package com.m360.mobile.login.analytics

import com.m360.mobile.analytics.core.boundary.AnalyticsEvent

/**
 * A password sign-in that several regions accepted.
 */
class OnLoginConflictEvent : AnalyticsEvent {
    /**
     * The analytics key of this event; renaming it logs under a new name.
     */
    override val name = "login_conflict"
}
