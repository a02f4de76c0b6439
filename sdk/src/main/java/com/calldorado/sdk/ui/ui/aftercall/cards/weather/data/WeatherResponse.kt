package com.calldorado.sdk.ui.ui.aftercall.cards.weather.data

import com.google.gson.annotations.SerializedName

/**
 * The weather at lat/lon: now, by hour and by day. Times are epoch seconds, temperatures °C,
 * wind speeds m/s, and pop the probability of precipitation from 0 to 1.
 */
data class WeatherResponse(
    val lat: Double,
    val lon: Double,
    val timezone: String,
    val current: Current,
    val hourly: List<Hourly>,
    val daily: List<Daily>
)

data class Current(
    val dt: Long,
    val temp: Double,
    @SerializedName("feels_like") val feelsLike: Double,
    @SerializedName("wind_speed") val windSpeed: Double,
    val weather: List<Weather>
)

data class Hourly(val dt: Long, val temp: Double, val pop: Double, val weather: List<Weather>)

data class Daily(val dt: Long, val temp: Temp, val weather: List<Weather>)

data class Temp(val day: Double, val night: Double)

data class Weather(val icon: String, val description: String)
