// Stand-in for the weather server that WeatherToolActivity asks (setting chefdiary.weather.api), which
// can't be had here. GET /report?city=…[&province=…] builds that place's report from
// stubs/weather-data.json and today's clock; an unknown place gets 404 with a message; /icon.png is a
// placeholder icon.
package com.ixnedex.hndc.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class WeatherServer : AutoCloseable {
    private val places = JSONArray(File("stubs/weather-data.json").readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/report") { exchange ->
            val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8").trim() }
            val city = params["city"].orEmpty()
            val province = params["province"].orEmpty()
            // Without a province the first city of that name answers.
            val place = (0 until places.length()).map(places::getJSONObject).firstOrNull {
                it.getString("city") == city && (province.isEmpty() || it.getString("province") == province)
            }
            if (place == null) {
                send(exchange, 404, JSONObject().put("message", "没有找到“$province$city”的天气").toString().toByteArray())
            } else {
                send(exchange, 200, report(place).toString().toByteArray())
            }
        }
        server.createContext("/icon.png") { send(it, 200, File("stubs/weather-icon.png").readBytes(), "image/png") }
        server.start()
    }

    private fun report(place: JSONObject): JSONObject {
        val today = LocalDate.now()
        val days = place.getJSONArray("days").let { a -> (0 until a.length()).map(a::getJSONArray) }.mapIndexed { index, day ->
            JSONObject().put("label", if (index == 0) "今天" else today.plusDays(index.toLong()).format(DAY))
                .put("dayWeather", day.getString(0)).put("nightWeather", day.getString(1))
                .put("dayTemp", day.getString(2)).put("nightTemp", day.getString(3))
                .put("dayWind", day.getString(4)).put("dayWindLevel", day.getString(5))
        }
        val hours = place.getJSONArray("hours").let { a -> (0 until a.length()).map(a::getJSONArray) }.mapIndexed { index, hour ->
            val time = LocalTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(index + 1L)
            JSONObject().put("time", time.toString()).put("weather", hour.getString(0)).put("temperature", hour.getString(1))
        }
        val sunrise = LocalTime.parse(place.getString("sunrise"))
        val sunset = LocalTime.parse(place.getString("sunset"))
        val dayLength = Duration.between(sunrise, sunset).let { "${it.toHours()}小时${it.toMinutesPart()}分" }
        val sunTimes = days.indices.map {
            JSONObject().put("date", today.plusDays(it.toLong()).format(DAY)).put("sunrise", sunrise.toString())
                .put("sunset", sunset.toString()).put("dayLength", dayLength)
        }
        val alarms = place.getJSONArray("alarms").let { a -> (0 until a.length()).map(a::getJSONObject) }.map {
            JSONObject(it.toString()).put("effective", "$today ${it.getString("effective")}")
        }
        val now = JSONObject()
        for (key in listOf("temperature", "humidity", "pressure", "windScale")) now.put(key, place.getString(key))
        now.put("feelsLike", feelsLike(place.getDouble("temperature"), place.getDouble("humidity"), place.getDouble("windScale")))
        return JSONObject()
            .put("displayName", listOf(place.getString("province"), place.getString("city")).distinct().joinToString(" "))
            .put("updateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            .put("iconUrl", "$baseUrl/icon.png")
            .put("now", now)
            .put("today", days.first())
            .put("forecasts", JSONArray(days.drop(1)))
            .put("hours", JSONArray(hours))
            .put("alarms", JSONArray(alarms))
            .put("sunTimes", JSONArray(sunTimes))
    }

    // Steadman's apparent temperature, with the wind scale's mean speed in m/s (0.836 × B^1.5).
    private fun feelsLike(temperature: Double, humidity: Double, windScale: Double): String {
        val vapour = humidity / 100 * 6.105 * exp(17.27 * temperature / (237.7 + temperature))
        return (temperature + 0.33 * vapour - 0.7 * 0.836 * windScale.pow(1.5) - 4).roundToInt().toString()
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String = "application/json; charset=utf-8") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    private companion object {
        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("M月d日 EEE", Locale.CHINA)
    }
}
