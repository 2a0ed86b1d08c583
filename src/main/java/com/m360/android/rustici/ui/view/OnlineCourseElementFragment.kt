/*
 * Plays a Rustici course element online. newInstance stores the attempt and element ids.
 * onCreateView returns an empty frame at once, then asks GetLaunchLinkInteractor for the attempt's
 * launch link. It fills the frame with a web view on that link on success, or with an error text
 * on failure.
 */
package com.m360.android.rustici.ui.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.m360.android.R
import com.m360.android.player.courseelements.ui.ARG_ATTEMPT_ID
import com.m360.android.player.courseelements.ui.ARG_ELEMENT_ID
import com.m360.android.rustici.ui.RusticiChromeClient
import com.m360.mobile.attempt.core.entity.Attempt
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.rustici.core.interactor.GetLaunchLinkInteractor
import com.m360.mobile.util.Id
import com.m360.mobile.util.toId
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A Rustici course element played online: the page of its launch link.
 */
class OnlineCourseElementFragment : Fragment() {

    private val getLaunchLinkInteractor: GetLaunchLinkInteractor by inject()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(requireContext())
        // This throws when the fragment was not built by newInstance, because the attempt id is
        // required.
        val attemptId = requireArguments().getString(ARG_ATTEMPT_ID)!!.toId<Attempt>()
        // The view lifecycle's scope cancels the request when the view is destroyed, so nothing is
        // added to a frame that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            when (val response = getLaunchLinkInteractor.execute(GetLaunchLinkInteractor.Request(attemptId))) {
                is GetLaunchLinkInteractor.Response.Success -> frame.addView(WebView(requireContext()).apply {
                    // The launched page runs with JavaScript on, and the lint warning about it is
                    // suppressed above.
                    settings.javaScriptEnabled = true
                    webChromeClient = RusticiChromeClient()
                    loadUrl(response.url)
                })
                is GetLaunchLinkInteractor.Response.Failure -> frame.addView(TextView(requireContext()).apply { setText(R.string.error_occurred) })
            }
        }
        return frame
    }

    companion object {
        fun newInstance(attemptId: Id<Attempt>, rusticiElementId: Id<CourseElement>) = OnlineCourseElementFragment().apply {
            arguments = bundleOf(ARG_ATTEMPT_ID to attemptId.raw, ARG_ELEMENT_ID to rusticiElementId.raw)
        }
    }
}
