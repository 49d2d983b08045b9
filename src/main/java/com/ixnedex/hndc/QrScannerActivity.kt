package com.ixnedex.hndc

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType

/**
 * Decodes QR codes only, reads text as UTF-8, and favors accuracy over speed.
 */
private val ScannerHints = mapOf(
    DecodeHintType.CHARACTER_SET to "UTF-8",
    DecodeHintType.TRY_HARDER to true,
    DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
)
