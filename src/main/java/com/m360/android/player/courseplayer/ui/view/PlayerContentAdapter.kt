/*
 * Supplies ViewPager2 with one fragment per course player page, picking the fragment type from the
 * page variant. Assigning pages records which indices turned from a course element into a
 * correction, and createFragment reads that list so only those corrections animate. Item IDs
 * change when a page changes state at the same position, so the base adapter drops the old
 * fragment and builds a new one. containsItem accepts the same ID ranges so kept fragments are
 * found again.
 */
package com.m360.android.player.courseplayer.ui.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.m360.android.player.correction.ui.view.CorrectionFragment
import com.m360.android.player.courseelements.ui.CourseElementFragmentFactory
import com.m360.android.player.courseelements.ui.end.view.CourseEndFragment
import com.m360.android.rustici.ui.view.OnlineCourseElementFragment
import com.m360.mobile.player.courseelements.ui.CourseElementContract
import com.m360.mobile.player.courseplayer.ui.CoursePlayerUiModel
import kotlin.properties.Delegates
import kotlin.random.Random

class PlayerContentAdapter(
    activity: FragmentActivity,
    private val fragmentFactory: CourseElementFragmentFactory,
    private val isOffline: Boolean,
) : FragmentStateAdapter(activity) {

    /**
     * Drawn once per adapter instance and added to online element positions, so their IDs sit
     * apart from plain position IDs; with seed 1000, position 2 gets 1002.
     */
    private var seed = Random.Default.nextLong()
    private var correctionToAnimate: List<Int> = listOf()

    /**
     * Runs on every assignment, even of an equal list, so indices from an earlier update are
     * replaced rather than kept; assigning an empty list clears them.
     */
    var pages: List<CoursePlayerUiModel.Content.Page> by Delegates.observable(emptyList()) { _, old, new ->
        correctionToAnimate = findCorrectionsToAnimate(old, new)
    }

    override fun getItemCount() = pages.size

    /**
     * inv() gives -(position + 1), so a correction at position 2 gets -3 where the course element
     * it replaced had 2; the new ID makes the adapter create a fresh correction fragment.
     */
    override fun getItemId(position: Int) = when (val page = pages[position]) {
        is CoursePlayerUiModel.Content.Page.CourseElement -> position.toLong()
        is CoursePlayerUiModel.Content.Page.Correction -> position.inv().toLong()
    	is CoursePlayerUiModel.Content.Page.RusticiElement -> position.plus(seed)
        is CoursePlayerUiModel.Content.Page.End -> {
            // An End page at position 4 has ID -5 while unfinished and 4 once finished, so
            // finishing rebuilds the end fragment.
            if (!page.isFinished) {
                position.inv().toLong()
            } else {
                position.toLong()
            }
        }
    }

    /**
     * This range covers both the position IDs (0..lastIndex) and the inverted IDs (-size..-1).
     * With three pages, it accepts -4..2. Online element IDs are their position plus the seed.
     */
    override fun containsItem(itemId: Long) = itemId in (-pages.size - 1)..pages.lastIndex || itemId - seed in pages.indices

    override fun createFragment(position: Int): Fragment = when (val page = pages[position]) {
        is CoursePlayerUiModel.Content.Page.CourseElement -> createCourseElementFragment(page)
        is CoursePlayerUiModel.Content.Page.Correction -> createCorrectionFragment(position, page)
        is CoursePlayerUiModel.Content.Page.RusticiElement -> createOnlineCourseElementFragment(page)
        is CoursePlayerUiModel.Content.Page.End -> createEndFragment(page)
    }

    /**
     * isActive is read only when the fragment is created, so a later change reaches rendering only
     * after the fragment is rebuilt.
     */
    private fun createCourseElementFragment(page: CoursePlayerUiModel.Content.Page.CourseElement) =
        fragmentFactory.newInstance(
            element = page.courseElement,
            courseId = page.courseId,
            mode = CourseElementContract.Mode.Player(
                attemptId = page.attemptId,
                enableMultithreadRendering = page.isActive,
                showSocialActionBar = page.isSocialActionsEnabled,
            ),
            isOffline = isOffline,
        )

    private fun createCorrectionFragment(position: Int, page: CoursePlayerUiModel.Content.Page.Correction): CorrectionFragment =
        CorrectionFragment.newInstance(
            courseId = page.courseId,
            courseElement = page.courseElement,
            showSocialActionBar = page.isSocialActionsEnabled,
            animate = position in correctionToAnimate,
            isOffline = isOffline,
        )

    private fun createOnlineCourseElementFragment(page: CoursePlayerUiModel.Content.Page.RusticiElement): OnlineCourseElementFragment =
        OnlineCourseElementFragment.newInstance(
            attemptId = page.attemptId,
            rusticiElementId = page.courseElement.id,
        )

    private fun createEndFragment(page: CoursePlayerUiModel.Content.Page.End): CourseEndFragment = CourseEndFragment.newInstance(
        courseId = page.courseId,
        showSocialActionBar = page.isSocialActionsEnabled,
        pathSessionId = page.pathSessionId,
    )

    /**
     * Compares only indices present in both lists: old [CourseElement, CourseElement] and new
     * [Correction, CourseElement, End] give [0].
     */
    private fun findCorrectionsToAnimate(
        old: List<CoursePlayerUiModel.Content.Page>,
        new: List<CoursePlayerUiModel.Content.Page>,
    ) = (0..<minOf(old.size, new.size)).mapNotNull { index ->
        val oldPage = old[index]
        val newPage = new[index]
        if (oldPage is CoursePlayerUiModel.Content.Page.CourseElement && newPage is CoursePlayerUiModel.Content.Page.Correction) {
            index
        } else {
            null
        }
    }
}
