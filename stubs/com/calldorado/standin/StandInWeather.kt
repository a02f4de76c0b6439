/*
 * Stand-in for the weather behind the SDK's backend (see StandInBackend): it answers
 * GET weather?lat=&lon=&lang= in the response's shape, with a plain weather worked out from the
 * coordinates: warmer towards the equator, cooler at night, in metric units.
 */
package com.calldorado.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

object StandInWeather : HttpHandler {

    /**
     * How many weather requests have been answered.
     */
    val requests = AtomicInteger()

    /**
     * How long each answer takes, as over a slow network.
     */
    @Volatile
    var delayMillis = 0L

    private val descriptions = mapOf(
        "en" to mapOf("01" to "clear sky", "03" to "scattered clouds", "10" to "rain", "13" to "snow"),
        "de" to mapOf("01" to "klarer Himmel", "03" to "Mäßig bewölkt", "10" to "Regen", "13" to "Schnee")
    )

    override fun handle(exchange: HttpExchange) {
        requests.incrementAndGet()
        Thread.sleep(delayMillis)
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to it.substringAfter("=", "")
        }
        val lat = query["lat"]?.toDoubleOrNull() ?: 0.0
        val lon = query["lon"]?.toDoubleOrNull() ?: 0.0
        val language = query["lang"]?.takeIf { it in descriptions } ?: "en"
        val now = System.currentTimeMillis() / 1000
        val offsetHours = (lon / 15).roundToInt()
        exchange.reply(JsonObject().apply {
            addProperty("lat", lat)
            addProperty("lon", lon)
            addProperty("timezone", if (offsetHours == 0) "Etc/GMT" else "Etc/GMT" + (if (offsetHours > 0) "-" else "+") + abs(offsetHours))
            add("current", JsonObject().apply {
                val temp = temperature(lat, lon, now)
                addProperty("dt", now)
                addProperty("temp", temp)
                addProperty("feels_like", temp - 2)
                addProperty("wind_speed", 2 + abs(lon) % 6)
                add("weather", weather(temp, language))
            })
            add("hourly", JsonArray().apply {
                for (hour in 0 until 24) {
                    val time = now + hour * 3600
                    val temp = temperature(lat, lon, time)
                    add(JsonObject().apply {
                        addProperty("dt", time)
                        addProperty("temp", temp)
                        addProperty("pop", ((hour * 7 + abs(lat).toInt()) % 10) / 10.0)
                        add("weather", weather(temp, language))
                    })
                }
            })
            add("daily", JsonArray().apply {
                for (day in 0 until 8) {
                    val time = now + day * 86400
                    val dayTemp = temperature(lat, lon, time) + 3
                    add(JsonObject().apply {
                        addProperty("dt", time)
                        add("temp", JsonObject().apply {
                            addProperty("day", dayTemp)
                            addProperty("night", dayTemp - 8)
                        })
                        add("weather", weather(dayTemp, language))
                    })
                }
            })
        }.toString())
    }

    // 30 °C at the equator, less towards the poles, 4 °C warmer at local noon than at midnight.
    private fun temperature(lat: Double, lon: Double, epochSeconds: Long): Double {
        val localHour = ((epochSeconds / 3600.0 + lon / 15) % 24 + 24) % 24
        return ((30 - abs(lat) * 0.6 + 4 * sin((localHour - 9) / 24 * 2 * Math.PI)) * 10).roundToInt() / 10.0
    }

    private fun weather(temp: Double, language: String): JsonArray {
        val code = when {
            temp >= 22 -> "01"
            temp >= 12 -> "03"
            temp > 0 -> "10"
            else -> "13"
        }
        return JsonArray().apply {
            add(JsonObject().apply {
                addProperty("icon", code + "d")
                addProperty("description", descriptions.getValue(language).getValue(code))
            })
        }
    }
}
