/*
 * Renders a two-choice RSVP selector. It keeps its own yes and no selection flags, seeded from the
 * initial parameters, and passes them to YesOption and NoOption placed side by side. A tap reports
 * the chosen Answer through onClick, then updates both flags so only the tapped option shows as
 * selected. The previews render three starting states inside a fixed-size green box.
 */
package com.m360.android.classroom.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.m360.mobile.classroom.ui.ClassroomUiModel.RSVP.Answer

@Composable
fun RsvpSelectorView(
    onClick: (Answer) -> Unit,
    yesInitiallySelected: Boolean,
    noInitiallySelected: Boolean
) {
    // remember without keys reads the initial flags only on first composition, so later changes to
    // these parameters do not reset the selection.
    val isYesSelected = remember { mutableStateOf(yesInitiallySelected) }
    val isNoSelected = remember { mutableStateOf(noInitiallySelected) }

    Row(verticalAlignment = Alignment.Top) {
        // The callback fires before local state changes; for example, with No selected, tapping
        // Yes reports YES, then sets yes true and no false.
        YesOption(selected = isYesSelected.value) {
            onClick(Answer.YES)
            isYesSelected.value = true
            isNoSelected.value = false
        }
        Spacer(Modifier.width(2.dp))
        NoOption(selected = isNoSelected.value) {
            onClick(Answer.NO)
            isNoSelected.value = true
            isYesSelected.value = false
        }
    }
}

/* Previews */

@Preview
@Composable
private fun RsvpOptionsNonePreview() {
    // A fixed 180 by 45 dp green backdrop shows the selector's layout inside a bounded area; all
    // three previews share it.
    Box(modifier = Modifier.background(Color.Green).size(180.dp, 45.dp)) {
        RsvpSelectorView(
            onClick = {},
            yesInitiallySelected = false,
            noInitiallySelected = false
        )
    }
}

@Preview
@Composable
private fun RsvpOptionsYesPreview() {
    Box(modifier = Modifier.background(Color.Green).size(180.dp, 45.dp)) {
        RsvpSelectorView(
            onClick = {},
            yesInitiallySelected = true,
            noInitiallySelected = false
        )
    }
}

@Preview
@Composable
private fun RsvpOptionsNoPreview() {
    Box(modifier = Modifier.background(Color.Green).size(180.dp, 45.dp)) {
        RsvpSelectorView(
            onClick = {},
            yesInitiallySelected = false,
            noInitiallySelected = true
        )
    }
}
