/*
 * Builds the player's page for one course element. The factory writes the element's ids, name and
 * player flags into the arguments, under keys declared at the bottom of this file and imported by
 * other screens. The fragment shows only the stored name.
 */
package com.m360.android.player.courseelements.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.player.courseelements.ui.CourseElementContract
import com.m360.mobile.util.Id

/**
 * Creates the player's page of a course element.
 */
class CourseElementFragmentFactory {

    fun newInstance(element: CourseElement, courseId: Id<Course>, mode: CourseElementContract.Mode, isOffline: Boolean): Fragment =
        CourseElementFragment().apply {
            // The cast throws ClassCastException for any mode other than Player, so callers must
            // pass only that mode.
            val player = mode as CourseElementContract.Mode.Player
            arguments = bundleOf(
                ARG_NAME to element.name,
                ARG_ELEMENT_ID to element.id.raw,
                ARG_COURSE_ID to courseId.raw,
                ARG_ATTEMPT_ID to player.attemptId.raw,
                ARG_MULTITHREAD_RENDERING to player.enableMultithreadRendering,
                ARG_SOCIAL_ACTION_BAR to player.showSocialActionBar,
                ARG_OFFLINE to isOffline,
            )
        }
}

/**
 * A course element in the player: its name.
 */
class CourseElementFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = requireArguments().getString(ARG_NAME) }
}

/**
 * These keys are shared by several fragments. Changing a value stops bundles written under the old
 * key from being read.
 */
const val ARG_NAME = "name"
const val ARG_ELEMENT_ID = "element_id"
const val ARG_COURSE_ID = "course_id"
const val ARG_ATTEMPT_ID = "attempt_id"
const val ARG_MULTITHREAD_RENDERING = "multithread_rendering"
const val ARG_SOCIAL_ACTION_BAR = "social_action_bar"
const val ARG_OFFLINE = "offline"
const val ARG_ANIMATE = "animate"
const val ARG_PATH_SESSION_ID = "path_session_id"
