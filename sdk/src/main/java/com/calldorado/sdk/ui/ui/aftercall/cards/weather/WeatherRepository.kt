/*
 * Streams weather states for the aftercall card: Loading first, then any cached response from
 * preferences, and a network fetch only when the cache is missing or older than the configured
 * interval. Location comes from the first of three lookups that returns a value. A successful
 * response is emitted and also replaces the cached JSON. The units setting is a separate stored
 * integer.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.aftercall.cards.LatLon
import com.calldorado.sdk.ui.ui.aftercall.cards.getLocationLast
import com.calldorado.sdk.ui.ui.aftercall.cards.getLocationLocale
import com.calldorado.sdk.ui.ui.aftercall.cards.getLocationSim
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Repository for the weather service
 */
class WeatherRepository(
    private val mContext: Context,
    private val mSharedPreferencesManager: PreferencesManager,
    private val mWeatherService: WeatherService
) {
    /**
     * Read once at construction from the first configured locale, with "en" when there is none,
     * and sent as the language of every fetch.
     */
    private val mLanguage: String =
        ConfigurationCompat.getLocales(mContext.resources.configuration)[0]?.language ?: "en"

    /**
     * Gets weather.
     *
     * @return [Flow] of [RequestState] with the object of type [WeatherResponse]
     */
    fun getWeather(): Flow<RequestState<WeatherResponse>> {
        return flow {
            emit(RequestState.Loading(null))

            // Check to see if we have saved value in the cache
            val cachedWeatherResponse =
                mSharedPreferencesManager.getValue("cached_weather", "")

            val shouldRefresh: Boolean = if (cachedWeatherResponse.isNotEmpty()) {
                CLog.d("Weather", "We have a cached value")
                val response =
                    Gson().fromJson(cachedWeatherResponse, WeatherResponse::class.java)

                emit(RequestState.Cache(response))

                // The cached dt is treated as seconds: dt 1_700_000_000 becomes 1_700_000_000_000
                // ms, and with a current time of 1_700_003_600_000 the age is 3_600_000, equal to
                // the default interval, so a refresh happens.
                val lastTime = response.current.dt * 1000L
                val fetchInterval = CalldoradoApplication.getDoraConfig(
                    "cdo_weather",
                    "weather_fetch_interval",
                    3600000L
                )

                System.currentTimeMillis() - lastTime >= fetchInterval
            } else {
                true
            }

            // When the cache is fresh, the flow ends after Loading and Cache, with no Success.
            if (!shouldRefresh) {
                return@flow
            }

            CLog.d("Weather", "Weather need to be refreshed")

            // The last known location is tried first, then the locale, then the SIM. When all
            // three return null, the flow emits Error and stops without fetching.
            val latLon: LatLon = getLocationLast(mContext) ?: getLocationLocale(mContext)
            ?: getLocationSim(mContext)
            ?: run {
                emit(RequestState.Error(Throwable()))
                return@flow
            }

            val response = mWeatherService.fetchWeather(
                latLon.lat,
                latLon.lon,
                language = mLanguage
            )

            // A null response, a non-success status or an empty body all end in Error, and the
            // cache keeps its old value.
            if (response?.isSuccessful == true) {
                if (response.body() != null) {
                    CLog.d("Weather", "Weather success.")
                    emit(RequestState.Success(response.body()!!))

                    try {
                        mSharedPreferencesManager.saveValue(
                            "cached_weather",
                            Gson().toJson(response.body(), WeatherResponse::class.java)
                        )
                    } catch (e: Exception) {

                    }
                } else {
                    CLog.d("Weather", "Weather failed 1")
                    emit(RequestState.Error(Throwable()))
                }
            } else {
                CLog.d("Weather", "Weather failed 1")
                emit(RequestState.Error(Throwable()))
            }
        }.flowOn(Dispatchers.IO).catch {
            CLog.d("Weather", "Weather")
            emit(RequestState.Error(it))
        }
    }

    fun setUnits(units: Int) {
        mSharedPreferencesManager.saveValue("weather_units", units)
    }

    fun getUnits(): Int {
        return mSharedPreferencesManager.getValue("weather_units", 0)
    }
}
