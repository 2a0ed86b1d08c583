/*
 * Opens the course player on one question so a correction can be answered again. newRetryIntent
 * packs the correction, element and course ids as extras. onCreate then loads the correction from
 * ValidationsRepository and builds one active page from it and the extras. The pager starts empty
 * and gets its page only after that load ends.
 */
package com.m360.android.player.courseplayer.ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.m360.android.player.courseelements.ui.CourseElementFragmentFactory
import com.m360.mobile.course.core.entity.CourseElement
import com.m360.mobile.player.courseplayer.ui.CoursePlayerUiModel
import com.m360.mobile.util.getOrNull
import com.m360.mobile.util.toId
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The course player, opened on the question of a correction to answer it again.
 */
class CoursePlayerActivity : AppCompatActivity() {

    private val validationsRepository: ValidationsRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pages opened here are always played with isOffline set to false.
        val adapter = PlayerContentAdapter(this, CourseElementFragmentFactory(), isOffline = false)
        setContentView(ViewPager2(this).apply { this.adapter = adapter })
        // A missing extra becomes an empty string rather than null, so the lookup still runs.
        val correctionId = intent.getStringExtra(EXTRA_CORRECTION_ID).orEmpty()
        lifecycleScope.launch {
            // If getOrNull gives null, no page is set and the pager stays empty with nothing
            // shown.
            validationsRepository.getCorrection(correctionId, forceRefresh = false).getOrNull()?.let { correction ->
                adapter.pages = listOf(
                    CoursePlayerUiModel.Content.Page.CourseElement(
                        courseElement = CourseElement(intent.getStringExtra(EXTRA_ELEMENT_ID).orEmpty().toId(), QUESTION, correction.questionTitle),
                        courseId = intent.getStringExtra(EXTRA_COURSE_ID).orEmpty().toId(),
                        attemptId = correction.attemptId.toId(),
                        isActive = true,
                        isSocialActionsEnabled = false,
                    ),
                )
                // The whole adapter is refreshed because its page list was replaced outright.
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val EXTRA_CORRECTION_ID = "correction_id"
        private const val EXTRA_ELEMENT_ID = "course_element_id"
        private const val EXTRA_COURSE_ID = "course_id"
        /**
         * This value is passed to CourseElement between the element id and the question title.
         */
        private const val QUESTION = "question"

        fun newRetryIntent(context: Context, correctionId: String, courseElementId: String, courseId: String): Intent =
            Intent(context, CoursePlayerActivity::class.java)
                .putExtra(EXTRA_CORRECTION_ID, correctionId)
                .putExtra(EXTRA_ELEMENT_ID, courseElementId)
                .putExtra(EXTRA_COURSE_ID, courseId)
    }
}
