package com.ixnedex.hndc

import androidx.compose.ui.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType

/**
 * Same hints as the scanner: QR only, UTF-8 text, and a slower but more thorough search.
 */
private val QrDecodeHints = mapOf(
    DecodeHintType.CHARACTER_SET to "UTF-8",
    DecodeHintType.TRY_HARDER to true,
    DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
)

internal val QrDeepInk = Color(0xFF2F2623)

internal val QrMutedText = Color(0xFF76625A)
