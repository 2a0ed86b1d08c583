package com.m360.mobile.course.config

import com.m360.mobile.config.core.ConfigKey

/**
 * isRusticOfflineEnabled uses String.toBoolean, so only "true", in any case, enables it; anything
 * else is false.
 */
object CourseConfig {
    /** Whether Rustici courses may be downloaded for offline use. */
    val isRusticOfflineEnabled = ConfigKey("isRusticOfflineEnabled", false, String::toBoolean)
}
