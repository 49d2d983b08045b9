package com.ixnedex.hndc

/**
 * All four fields are non-null Strings with no parsing or checks here.
 */
private data class SunTime(
    val date: String,
    val sunrise: String,
    val sunset: String,
    val dayLength: String,
)
