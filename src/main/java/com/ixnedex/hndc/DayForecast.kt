package com.ixnedex.hndc

/**
 * Private to this file; every field, temperatures included, is kept as text.
 */
private data class DayForecast(
    val label: String,
    val dayWeather: String,
    val nightWeather: String,
    val dayTemp: String,
    val nightTemp: String,
    val dayWind: String,
    val dayWindLevel: String
)
