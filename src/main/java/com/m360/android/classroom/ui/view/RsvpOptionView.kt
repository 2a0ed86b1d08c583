/*
 * Renders RSVP answer buttons that sit side by side as one segmented bar. `RsvpOptionView` draws a
 * single clickable option, and its `selected` flag switches both its fill and its content between
 * the primary and secondary theme colors. `buildRoundedCornerShape` rounds only the outer edge for
 * a given `Position`, so a Leading, Center and Trailing option placed in order read as one pill.
 * `YesOption` and `NoOption` fix the icon, label and end position for the two usual answers. The
 * previews show each option on its own and in rows of two and three, with 2dp gaps between
 * options.
 */
package com.m360.android.classroom.ui.view

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.m360.android.classroom.R
import com.m360.android.design.compose.theme.M360Theme

@Composable
fun RsvpOptionView(
    onClick: () -> Unit,
    @DrawableRes icon: Int,
    @StringRes buttonText: Int,
    position: Position,
    selected: Boolean
) {
    // The same `selected` flag picks the matching on-colors for the icon tint and the label below,
    // so the content always contrasts with whichever fill is shown.
    val buttonColor = if (selected) M360Theme.colors.buttonPrimary else M360Theme.colors.buttonSecondary

    // Order matters here: clip comes before clickable, so the ripple stays inside the shape, and
    // before background, so the fill takes the rounded corners. Padding is applied after the 36dp
    // height, so it eats into it: 36 − 8 − 8 leaves 20dp of content, the same as the icon size.
    val modifier = Modifier
        .clip(buildRoundedCornerShape(position))
        .clickable(onClick = onClick)
        .background(buttonColor)
        .height(36.dp)
        .padding(horizontal = 20.dp, vertical = 8.dp)

    Box(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With an empty contentDescription, the label text is all that accessibility services
            // can read for this option.
            Image(
                painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(if (selected) M360Theme.colors.onButtonPrimary else M360Theme.colors.onButtonSecondary)
            )
            Spacer(Modifier.width(4.dp))
            // `uppercase()` in Kotlin uses root locale rules, so the label case does not change
            // with the device language.
            Text(
                text = stringResource(buttonText).uppercase(),
                color = if (selected) M360Theme.colors.onButtonPrimary else M360Theme.colors.onButtonSecondary,
                style = M360Theme.typography.mediumCaptionBold,
            )
        }
    }
}

/**
 * Corners use start and end, so they follow layout direction: in a right-to-left layout, Leading
 * rounds the right side. Only 8dp outer corners are rounded, and Center stays fully square for the
 * middle of a group.
 */
private fun buildRoundedCornerShape(position: Position) = when (position) {
    Position.Leading -> RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp, topEnd = 0.dp, bottomEnd = 0.dp)
    Position.Trailing -> RoundedCornerShape(topStart = 0.dp, bottomStart = 0.dp, topEnd = 8.dp, bottomEnd = 8.dp)
    Position.Center -> RoundedCornerShape(topStart = 0.dp, bottomStart = 0.dp, topEnd = 0.dp, bottomEnd = 0.dp)
}

/**
 * Yes is always the leading segment; onClick defaults to a no-op so previews can call it with only
 * `selected`.
 */
@Composable
fun YesOption(selected: Boolean, onClick: () -> Unit = {}) {
    RsvpOptionView(
        onClick,
        icon = R.drawable.ic_check_circle,
        buttonText = R.string.classroom_slot_rsvp_yes,
        position = Position.Leading,
        selected
    )
}

/**
 * No is always the trailing segment, with the red cross icon.
 */
@Composable
fun NoOption(selected: Boolean, onClick: () -> Unit = {}) {
    RsvpOptionView(
        onClick,
        icon = R.drawable.ic_cross_circle_red,
        buttonText = R.string.classroom_slot_rsvp_no,
        position = Position.Trailing,
        selected
    )
}

@PreviewLightDark
@Composable
private fun YesNotSelectedPreview() {
    Row(
        modifier = Modifier
            .background(Color.Green)
            .size(width = 180.dp, height = 45.dp),
        verticalAlignment = Alignment.Top,
    ) {
        YesOption(selected = false)
    }
}

@PreviewLightDark
@Composable
private fun NoNotSelectedPreview() {
    Row(
        modifier = Modifier
            .background(Color.Green)
            .size(width = 180.dp, height = 45.dp),
        verticalAlignment = Alignment.Top,
    ) {
        NoOption(selected = false)
    }
}

@PreviewLightDark
@Composable
private fun RsvpOptionYesSelectedPreview() {
    Row(
        modifier = Modifier
            .background(Color.White)
            .size(width = 180.dp, height = 45.dp),
        verticalAlignment = Alignment.Top,
    ) {
        YesOption(selected = true)
    }
}

@PreviewLightDark
@Composable
private fun RsvpOptionNoSelectedPreview() {
    Row(
        modifier = Modifier
            .background(Color.Green)
            .size(width = 180.dp, height = 45.dp),
        verticalAlignment = Alignment.Top,
    ) {
        NoOption(selected = true)
    }
}

/**
 * The black background shows through the 2dp spacer as a divider between the two segments.
 */
@PreviewLightDark
@Composable
private fun RsvpOptionTwoOptionsPreview() {
    Row(
        modifier = Modifier
            .background(Color.Black)
            .size(width = 180.dp, height = 36.dp),
        verticalAlignment = Alignment.Top,
    ) {
        YesOption(selected = false)
        Spacer(Modifier.width(2.dp))
        NoOption(selected = false)
    }
}

/**
 * A Center option between Yes and No shows that the middle segment has square corners and joins
 * both ends into a single bar.
 */
@PreviewLightDark
@Composable
private fun RsvpOptionThreeOptionsPreview() {
    Row(
        modifier = Modifier
            .background(Color.Black)
            .size(width = 300.dp, height = 36.dp),
        verticalAlignment = Alignment.Top,
    ) {
        YesOption(selected = true)
        Spacer(Modifier.width(2.dp))
        RsvpOptionView(
            onClick = {},
            icon = R.drawable.ic_question,
            buttonText = R.string.optional,
            position = Position.Center,
            false
        )
        Spacer(Modifier.width(2.dp))
        NoOption(selected = false)
    }
}
