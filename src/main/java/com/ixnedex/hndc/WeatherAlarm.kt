package com.ixnedex.hndc

/**
 * Level and effective time are held as text, not parsed.
 */
private data class WeatherAlarm(
    val title: String,
    val signalType: String,
    val signalLevel: String,
    val effective: String
)
