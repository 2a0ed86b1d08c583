/*
 * Tests two Compose views on their own, without an activity. RSVP taps must report their answer on
 * every tap, repeats included. The clear button shows only for a non-blank query and counts its
 * clicks.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.android.classroom

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertContentDescriptionEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.classroom.ui.view.RsvpSelectorView
import com.m360.android.search.ui.main.view.searchViews.SearchFieldClearButton
import com.m360.mobile.classroom.ui.ClassroomUiModel.RSVP.Answer
import com.m360.mobile.util.ui.Strings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin

@RunWith(AndroidJUnit4::class)
class RsvpAndSearchViewsTest {
    /**
     * Gives each test a host in which setContent composes and the nodes can be found and clicked.
     */
    @get:Rule
    val compose = createComposeRule()

    @org.junit.After
    fun tearDown() = stopKoin()

    @Test
    fun rsvpTapsReportTheirAnswerEachTime() {
        val answers = mutableListOf<Answer>()
        // Neither answer starts selected, so the first tap on each is a change.
        compose.setContent { RsvpSelectorView(onClick = { answers += it }, yesInitiallySelected = false, noInitiallySelected = false) }
        // Looked up uppercased, as the buttons show their labels.
        compose.onNodeWithText(Strings["classroom_slot_rsvp_yes"].uppercase()).performClick()
        compose.onNodeWithText(Strings["classroom_slot_rsvp_no"].uppercase()).performClick()
        compose.onNodeWithText(Strings["classroom_slot_rsvp_no"].uppercase()).performClick()
        // The repeated NO shows a tap on the selected answer is still reported.
        assertEquals(listOf(Answer.YES, Answer.NO, Answer.NO), answers)
    }

    @Test
    fun clearButtonShowsOnlyForAQuery() {
        // Held in Compose state, so setting the query below recomposes the button.
        var query by mutableStateOf("abc")
        var cleared = 0
        compose.setContent { SearchFieldClearButton(query) { cleared++ } }
        compose.onNodeWithTag("clear_search").assertContentDescriptionEquals(Strings["clear_search_field_a11y"]).performClick()
        assertEquals(1, cleared)
        // Both an empty and a whitespace-only query must remove the button.
        for (blank in listOf("", "   ")) {
            query = blank
            compose.onNodeWithTag("clear_search").assertDoesNotExist()
        }
    }
}
