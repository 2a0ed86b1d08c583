/*
 * Defines the retry request a presenter can emit and the navigator interface that receives it.
 */
package com.m360.mobile.player.navigation

import com.m360.mobile.util.navigation.Navigation

/**
 * Play a question again from its correction.
 */
sealed class PlayerRetryNavigation : Navigation() {
    /**
     * All three ids are plain strings, not typed Id values.
     */
    data class ResponseRetry(
        val correctionId: String,
        val courseElementId: String,
        val courseId: String,
        val onRetried: () -> Unit,
    ) : PlayerRetryNavigation()
}

interface PlayerRetryNavigator {
    fun navigate(navigation: PlayerRetryNavigation)
}
