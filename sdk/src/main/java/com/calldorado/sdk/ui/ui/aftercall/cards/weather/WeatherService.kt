/*
 * Retrofit suspend call: GET weather with lat, lon and lang sent as query parameters, returning a
 * nullable Response around a WeatherResponse.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherService {
    @GET("weather")
    suspend fun fetchWeather(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("lang") language: String
    ): Response<WeatherResponse>?
}
