/*
 * Describes how a course element is shown; the player mode carries the attempt id and two display
 * flags.
 */
package com.m360.mobile.player.courseelements.ui

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.util.Id

class CourseElementContract {
    /**
     * Where a course element is shown.
     */
    sealed class Mode {
        data class Player(
            val attemptId: Id<Attempt>,
            val enableMultithreadRendering: Boolean,
            val showSocialActionBar: Boolean,
        ) : Mode()
    }
}
