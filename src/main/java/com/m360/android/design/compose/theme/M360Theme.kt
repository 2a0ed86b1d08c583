/*
 * Defines the app's own color and typography sets and provides them to Compose through composition
 * locals, picking the dark or light palette from darkTheme. The M360Theme object reads the current
 * values back inside composables, and MaterialTheme wraps the content with its own defaults.
 */
package com.m360.android.design.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.m360.mobile.design.M360Color

@Immutable
data class M360Colors(
    val buttonPrimary: Color,
    val onButtonPrimary: Color,
    val buttonSecondary: Color,
    val onButtonSecondary: Color,
    val foregroundNeutralBold: Color,
    val foregroundNeutralRegular: Color,
    val foregroundNeutralDisabled: Color,
    val borderRegular: Color,
)

@Immutable
data class M360Typography(
    val smallTitle: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
    val bodyBold: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold),
    val mediumCaptionBold: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
)

private val lightColors = M360Colors(
    buttonPrimary = Color(0xFF1F5FD1),
    onButtonPrimary = Color.White,
    buttonSecondary = Color(0xFFE8EEF9),
    onButtonSecondary = Color(0xFF1F5FD1),
    foregroundNeutralBold = Color(0xFF111827),
    foregroundNeutralRegular = Color(0xFF4B5563),
    foregroundNeutralDisabled = Color(0xFF9CA3AF),
    borderRegular = Color(0xFFD1D5DB),
)

private val darkColors = M360Colors(
    buttonPrimary = Color(0xFF6E9BEA),
    onButtonPrimary = Color(0xFF0B1220),
    buttonSecondary = Color(0xFF1E293B),
    onButtonSecondary = Color(0xFF9DBBF0),
    foregroundNeutralBold = Color(0xFFF9FAFB),
    foregroundNeutralRegular = Color(0xFFD1D5DB),
    foregroundNeutralDisabled = Color(0xFF6B7280),
    borderRegular = Color(0xFF374151),
)

/**
 * The light palette is the default, so reading M360Theme.colors outside M360Theme gives light
 * colors instead of failing; a change to a static local recomposes the whole content.
 */
private val LocalM360Colors = staticCompositionLocalOf { lightColors }
private val LocalM360Typography = staticCompositionLocalOf { M360Typography() }

/**
 * The app's theme; [darkTheme] follows the system unless given.
 */
@Composable
fun M360Theme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalM360Colors provides if (darkTheme) darkColors else lightColors,
        LocalM360Typography provides M360Typography(),
    ) {
        // MaterialTheme receives no M360 values, so MaterialTheme.colors keeps Material's defaults
        // whatever darkTheme is.
        MaterialTheme(content = content)
    }
}

object M360Theme {
    val colors: M360Colors
        @Composable get() = LocalM360Colors.current
    val typography: M360Typography
        @Composable get() = LocalM360Typography.current
}

/**
 * argb is narrowed to Int and read by Color(Int) as a packed ARGB value.
 */
fun M360Color.toCompose(): Color = Color(argb.toInt())
