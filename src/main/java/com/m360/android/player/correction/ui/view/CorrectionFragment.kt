/*
 * Builds a correction screen in code. newInstance writes the course id, element id, name and three
 * flags into the arguments under the shared ARG_ keys. onCreateView reads back only the name and
 * the animate flag, and lays them out vertically under a fixed title.
 */
package com.m360.android.player.correction.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.m360.android.R
import com.m360.android.player.courseelements.ui.ARG_ANIMATE
import com.m360.android.player.courseelements.ui.ARG_COURSE_ID
import com.m360.android.player.courseelements.ui.ARG_ELEMENT_ID
import com.m360.android.player.courseelements.ui.ARG_NAME
import com.m360.android.player.courseelements.ui.ARG_OFFLINE
import com.m360.android.player.courseelements.ui.ARG_SOCIAL_ACTION_BAR
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.util.Id

/**
 * The correction of a course element: its heading over the element's name, faded in when asked.
 */
class CorrectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.correction_title) })
            // The name is read from the arguments, which the fragment keeps when the system
            // recreates it.
            addView(TextView(context).apply { text = requireArguments().getString(ARG_NAME) })
            // When animate is set, the layout starts fully transparent and fades to opaque.
            // Otherwise it shows at once.
            if (requireArguments().getBoolean(ARG_ANIMATE)) {
                alpha = 0f
                animate().alpha(1f)
            }
        }

    companion object {
        /**
         * The arguments are the fragment's only inputs. A fragment built any other way has none,
         * and requireArguments in onCreateView throws.
         */
        fun newInstance(courseId: Id<Course>, courseElement: CourseElement, showSocialActionBar: Boolean, animate: Boolean, isOffline: Boolean) =
            CorrectionFragment().apply {
                arguments = bundleOf(
                    ARG_COURSE_ID to courseId.raw,
                    ARG_ELEMENT_ID to courseElement.id.raw,
                    ARG_NAME to courseElement.name,
                    ARG_SOCIAL_ACTION_BAR to showSocialActionBar,
                    ARG_ANIMATE to animate,
                    ARG_OFFLINE to isOffline,
                )
            }
    }
}
