/*
 * Models the pages of the course player as a sealed class, so a when over Page has to handle each
 * of its four kinds.
 */
package com.m360.mobile.player.courseplayer.ui

import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Id

/**
 * What the course player shows.
 */
class CoursePlayerUiModel {
    /**
     * Content only namespaces Page here and has no fields of its own.
     */
    class Content {
        sealed class Page {
            data class CourseElement(
                val courseElement: com.m360.mobile.course.core.entity.CourseElement,
                val courseId: Id<Course>,
                val attemptId: Id<Attempt>,
                val isActive: Boolean,
                val isSocialActionsEnabled: Boolean,
            ) : Page()

            /**
             * Unlike CourseElement, a correction page has no attempt id and no isActive flag.
             */
            data class Correction(
                val courseElement: com.m360.mobile.course.core.entity.CourseElement,
                val courseId: Id<Course>,
                val isSocialActionsEnabled: Boolean,
            ) : Page()

            /**
             * Carries only the element and its attempt, with no course id and no social-actions
             * flag.
             */
            data class RusticiElement(
                val courseElement: com.m360.mobile.course.core.entity.CourseElement,
                val attemptId: Id<Attempt>,
            ) : Page()

            /**
             * The end of the course; [pathSessionId] is the raw id of the path session it was
             * opened from.
             */
            data class End(
                val courseId: Id<Course>,
                val isFinished: Boolean,
                val isSocialActionsEnabled: Boolean,
                val pathSessionId: String?,
            ) : Page()
        }
    }
}
