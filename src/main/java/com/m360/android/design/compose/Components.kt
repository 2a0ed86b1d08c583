/*
 * Compose pieces shared by screens: a top bar whose height follows a ScrollState, a banner, an
 * animated wrapper and a button themed from M360Theme. TopBarScrollBehavior.State derives the
 * bar's height and collapse fraction from the scroll offset at each read, and M360CollapsingTopBar
 * sizes itself from that height.
 */
package com.m360.android.design.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.m360.android.design.compose.theme.M360Theme
import com.m360.mobile.util.ui.Strings

/**
 * A top bar that shrinks from its maximum to its minimum height as [scroll] scrolls.
 */
class TopBarScrollBehavior private constructor(val state: State, val nestedScrollConnection: NestedScrollConnection) {

    /**
     * Reads scroll.value in its getters, so a composable that reads height recomposes as the
     * scroll moves. With min 56, max 200 and a scroll of 100, height is 100 and collapsedFraction
     * is (200 - 100) / 144 ≈ 0.69. A scroll of 300 clamps the height to 56 and the fraction to 1.
     */
    class State(private val minHeight: Float, private val maxHeight: Float, private val scroll: ScrollState) {
        /** The bar's height in pixels. */
        val height: Float get() = (maxHeight - scroll.value).coerceIn(minHeight, maxHeight)

        /** 0 when expanded, 1 when collapsed. */
        val collapsedFraction: Float get() = if (maxHeight > minHeight) (maxHeight - height) / (maxHeight - minHeight) else 1f
    }

    companion object {
        /**
         * The connection overrides none of NestedScrollConnection's defaults, so it consumes no
         * scroll; the height follows the ScrollState alone.
         */
        fun create(minHeight: Float, maxHeight: Float, scroll: ScrollState) =
            TopBarScrollBehavior(State(minHeight, maxHeight, scroll), object : NestedScrollConnection {})
    }
}

@Composable
fun M360CollapsingTopBar(
    modifier: Modifier = Modifier,
    scrollBehavior: TopBarScrollBehavior.State,
    navigationIcon: () -> Unit,
    content: @Composable () -> Unit,
) {
    // height is in pixels, so it is converted to dp with the current density.
    Column(modifier = modifier.height(with(LocalDensity.current) { scrollBehavior.height.toDp() }).background(MaterialTheme.colors.primary)) {
        // The back arrow calls navigationIcon on click.
        IconButton(onClick = navigationIcon) {
            Icon(Icons.Filled.ArrowBack, contentDescription = Strings["action_back"], tint = Color.White)
        }
        Box(modifier = Modifier.padding(horizontal = 16.dp)) { content() }
    }
}

@Composable
fun Banner(text: String) {
    Text(text = text, color = Color.White, modifier = Modifier.fillMaxWidth().background(Color.DarkGray).padding(16.dp))
}

@Composable
fun AnimatedBanner(isVisible: Boolean, content: @Composable () -> Unit) {
    AnimatedVisibility(visible = isVisible) { content() }
}

enum class M360ButtonStyle { Primary }

@Composable
fun M360Button(onClick: () -> Unit, text: String, style: M360ButtonStyle, isEnabled: Boolean, modifier: Modifier = Modifier) {
    // Only Primary exists, so every button takes the primary button colors from M360Theme; outside
    // M360Theme these are the light ones.
    val colors = when (style) {
        M360ButtonStyle.Primary -> ButtonDefaults.buttonColors(M360Theme.colors.buttonPrimary, M360Theme.colors.onButtonPrimary)
    }
    Button(onClick = onClick, enabled = isEnabled, colors = colors, modifier = modifier) { Text(text) }
}
