/*
 * Wraps content in MaterialTheme with a fixed light color scheme and shared Typography, so
 * descendants read these through MaterialTheme.
 */
package com.ixnedex.hndc.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val ColorSurface = Color(0xFFFFFFFF)

/**
 * Roles not set here, such as onSecondary or error, keep lightColorScheme's defaults.
 */
private val ChefColors = lightColorScheme(
    primary = Chili,
    onPrimary = Cream,
    secondary = Leaf,
    background = Cream,
    onBackground = Ink,
    surface = ColorSurface,
    onSurface = Ink,
    outline = Line,
)

@Composable
fun ChefDiaryTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ChefColors, typography = Typography, content = content)
}
