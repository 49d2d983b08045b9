/*
 * Fixed, fully opaque ARGB colors for the app; the theme maps some of them to Material roles.
 */
package com.ixnedex.hndc.ui.theme

import androidx.compose.ui.graphics.Color

val Chili = Color(0xFFC9482E)
val ChiliDark = Color(0xFF8E2E20)
val Apricot = Color(0xFFFFE5C8)
val Cream = Color(0xFFFFFAF5)
val Ink = Color(0xFF2F2623)
val Tea = Color(0xFF76625A)
val Leaf = Color(0xFF63885C)
val Line = Color(0xFFF0E4D9)
