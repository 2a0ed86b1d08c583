/*
 * Shows the end of a course. newInstance stores the course id, the social bar flag and an optional
 * path session id. Only the session id is read back, to decide whether a back-to-path button
 * appears.
 */
package com.m360.android.player.courseelements.ui.end.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.m360.android.R
import com.m360.android.player.courseelements.ui.ARG_COURSE_ID
import com.m360.android.player.courseelements.ui.ARG_PATH_SESSION_ID
import com.m360.android.player.courseelements.ui.ARG_SOCIAL_ACTION_BAR
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.util.Id

/**
 * The end of a course; opened from a path session, a button leads back to the path.
 */
class CourseEndFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.course_end_title) })
            // A null pathSessionId is stored as a null entry, so getString returns null and no
            // button is added.
            if (requireArguments().getString(ARG_PATH_SESSION_ID) != null) {
                addView(Button(context).apply {
                    setText(R.string.back_to_path)
                    // Going back to the path finishes the whole hosting activity, not just this
                    // fragment.
                    setOnClickListener { requireActivity().finish() }
                })
            }
        }

    companion object {
        fun newInstance(courseId: Id<Course>, showSocialActionBar: Boolean, pathSessionId: String?) = CourseEndFragment().apply {
            arguments = bundleOf(ARG_COURSE_ID to courseId.raw, ARG_SOCIAL_ACTION_BAR to showSocialActionBar, ARG_PATH_SESSION_ID to pathSessionId)
        }
    }
}
