package com.ixnedex.hndc

/**
 * Only iconUrl and now may be null. Today's forecast is always required.
 */
private data class WeatherReport(
    val displayName: String,
    val updateTime: String,
    val iconUrl: String?,
    val now: NowWeather?,
    val today: DayForecast,
    val forecasts: List<DayForecast>,
    val hours: List<HourlyWeather>,
    val alarms: List<WeatherAlarm>,
    val sunTimes: List<SunTime>
)
