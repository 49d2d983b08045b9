package com.ixnedex.hndc

import androidx.compose.ui.graphics.Color

/**
 * Colors are 0xAARRGGBB; the FF alpha byte keeps each one fully opaque.
 */
private val AccountBackground = Color(0xFFFFFAF5)
private val AccountPanel = Color(0xFFFFFFFF)
private val AccountObsidian = Color(0xFF8E2E20)
private val AccountGold = Color(0xFFFFE5C8)
private val AccountAccent = Color(0xFFC9482E)
private val AccountInk = Color(0xFF2F2623)
private val AccountMuted = Color(0xFF76625A)
