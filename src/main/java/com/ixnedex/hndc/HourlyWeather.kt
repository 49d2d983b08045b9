package com.ixnedex.hndc

/**
 * Private to this file; time and temperature are held as plain strings.
 */
private data class HourlyWeather(
    val time: String,
    val weather: String,
    val temperature: String
)
