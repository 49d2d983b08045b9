package com.ixnedex.hndc

/**
 * Every field is a nullable String, so callers must handle missing values.
 */
private data class NowWeather(
    val temperature: String?,
    val pressure: String?,
    val humidity: String?,
    val windScale: String?,
    val feelst: String?,
)
