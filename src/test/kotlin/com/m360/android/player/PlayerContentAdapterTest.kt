/*
 * Tests PlayerContentAdapter, which ViewPager2 uses to turn player pages into fragments for
 * element, correction, rustici element and end pages. It checks the stable ids the adapter gives
 * pages, which ids it still recognises after the pages change, the arguments each created fragment
 * receives, and how the rustici and end fragments behave once shown. A fresh adapter is built for
 * each test on a plain FragmentActivity with isOffline true, and pages are swapped by assigning
 * the pages property. The show helper commits a fragment synchronously into the content view so
 * that its view exists before the checks run.
 */
package com.m360.android.player

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager2.widget.ViewPager2
import com.m360.android.AppTest
import com.m360.android.player.correction.ui.view.CorrectionFragment
import com.m360.android.player.courseelements.ui.CourseElementFragment
import com.m360.android.player.courseelements.ui.CourseElementFragmentFactory
import com.m360.android.player.courseelements.ui.end.view.CourseEndFragment
import com.m360.android.player.courseplayer.ui.view.PlayerContentAdapter
import com.m360.android.rustici.ui.view.OnlineCourseElementFragment
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.player.courseplayer.ui.CoursePlayerUiModel.Content.Page
import com.m360.mobile.util.toId
import com.m360.mobile.util.ui.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PlayerContentAdapterTest : AppTest() {
    /**
     * The activity is created with the test instance, so the adapter can be built from it in the
     * next field.
     */
    private val activity = setUpActivity(FragmentActivity::class.java).get()
    private val adapter = PlayerContentAdapter(activity, CourseElementFragmentFactory(), isOffline = true)
    private fun element(id: String) = CourseElement(id.toId(), "question", "Element $id")
    private fun elementPage(id: String) = Page.CourseElement(element(id), "c1".toId(), "a1".toId(), isActive = true, isSocialActionsEnabled = false)
    private fun correctionPage(id: String) = Page.Correction(element(id), "c1".toId(), isSocialActionsEnabled = true)
    private val rusticiPage = Page.RusticiElement(element("r"), "a-bob-rustici".toId())
    private val endPage = Page.End("c1".toId(), isFinished = false, isSocialActionsEnabled = false, pathSessionId = "s1")

    private fun show(fragment: Fragment): Fragment {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun pagesGetTheirIdsAndFragments() {
        val pager = ViewPager2(activity).also { activity.setContentView(it) }
        pager.adapter = adapter
        adapter.pages = listOf(elementPage("e1"), correctionPage("e2"), rusticiPage, endPage)
        adapter.notifyDataSetChanged()
        // Idling the main looper lets the pager lay out and create the fragment for its current
        // page.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(4, adapter.itemCount)
        // Worked ids: the element at index 0 has id 0, the correction at 1 has -2 and the
        // unfinished end page at 3 has -4.
        assertEquals(listOf(0L, -2L, -4L), listOf(0, 1, 3).map { adapter.getItemId(it) })
        // Only the end page's isFinished flag changes, yet its id goes from -4 to 3, so the pager
        // sees it as a new item.
        adapter.pages = adapter.pages.dropLast(1) + endPage.copy(isFinished = true)
        assertEquals(3L, adapter.getItemId(3))
        // containsItem answers true for -5, 3 and the rustici page's id, and false for -6 and 4.
        assertEquals(listOf(true, false, true, false, true), listOf(-5L, -6L, 3L, 4L, adapter.getItemId(2)).map { adapter.containsItem(it) })

        // Only the current first page has been created by the pager, so its fragment is the only
        // one in the manager.
        val elementFragment = activity.supportFragmentManager.fragments.single() as CourseElementFragment
        val arguments = elementFragment.requireArguments()
        // The element fragment gets the name, course, attempt, rendering and social-bar values
        // from its page, and the adapter's offline flag.
        assertEquals(listOf<Any?>("Element e1", "c1", "a1", true, false, true),
            listOf("name", "course_id", "attempt_id", "multithread_rendering", "social_action_bar", "offline").map { arguments.get(it) })
        assertEquals("Element e1", (elementFragment.requireView() as TextView).text)

        // createFragment is called directly here, so the fragment is built but never attached.
        val correction = adapter.createFragment(1) as CorrectionFragment
        assertEquals(listOf<Any?>("e2", true, false, true), listOf("element_id", "social_action_bar", "animate", "offline").map { correction.requireArguments().get(it) })
        assertEquals("a-bob-rustici", (adapter.createFragment(2) as OnlineCourseElementFragment).requireArguments().getString("attempt_id"))
        assertEquals("s1", (adapter.createFragment(3) as CourseEndFragment).requireArguments().getString("path_session_id"))
    }

    @Test
    fun onlyAnElementTurnedCorrectionAtItsIndexAnimates() {
        adapter.pages = listOf(elementPage("e1"), correctionPage("e2"))
        // e1 was an element at index 0 and is now a correction at index 0, so only it animates; e2
        // was already a correction, and e3 is new.
        adapter.pages = listOf(correctionPage("e1"), correctionPage("e2"), correctionPage("e3"))
        assertEquals(listOf(true, false, false), (0..2).map { (adapter.createFragment(it) as CorrectionFragment).requireArguments().getBoolean("animate") })
    }

    @Test
    fun rusticiPageLoadsItsLaunchLinkOrSaysItFailed() {
        signIn("bob@globex.test", "hunter2")
        // The second page points at an attempt that belongs to another user.
        adapter.pages = listOf(rusticiPage, Page.RusticiElement(element("r"), "a-ann-rustici".toId()))
        val online = show(adapter.createFragment(0)).requireView() as ViewGroup
        // The fragment fills its view asynchronously, so the test waits for a first child before
        // reading it.
        idleUntil { online.childCount > 0 }
        // An attempt of the signed-in user loads the backend's launch URL for its registration in
        // a WebView.
        assertEquals(backend.url("us") + "/rustici/launch/reg-bob", shadowOf(online.getChildAt(0) as WebView).lastLoadedUrl)
        val failed = show(adapter.createFragment(1)).requireView() as ViewGroup
        idleUntil { failed.childCount > 0 }
        // For the other user's attempt a text view shows the generic error string instead of a
        // WebView.
        assertEquals(Strings["error_occurred"], (failed.getChildAt(0) as TextView).text)
    }

    @Test
    fun endPageLeadsBackToItsPathSession() {
        adapter.pages = listOf(endPage, endPage.copy(pathSessionId = null))
        // Without a path session id the end view has no second child; with one, the second child
        // is the back button.
        assertNull((show(adapter.createFragment(1)).requireView() as ViewGroup).getChildAt(1))
        val button = (show(adapter.createFragment(0)).requireView() as ViewGroup).getChildAt(1) as Button
        assertEquals(Strings["back_to_path"], button.text)
        assertFalse(activity.isFinishing)
        // The back button finishes the hosting activity.
        button.performClick()
        assertTrue(activity.isFinishing)
    }
}
