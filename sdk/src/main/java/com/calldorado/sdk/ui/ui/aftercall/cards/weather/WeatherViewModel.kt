/*
 * Passes the repository's weather stream to the cards as LiveData. Holds the chosen units as
 * Compose state, read from the repository once at construction. Setting the units updates that
 * state first and then writes the new value back through the repository.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse

class WeatherViewModel(private val weatherRepository: WeatherRepository) : ViewModel() {

    /**
     * Built once for each ViewModel, and asLiveData collects the flow only while the LiveData has
     * active observers.
     */
    val weatherResponseLiveData: LiveData<RequestState<WeatherResponse>> = weatherRepository.getWeather().asLiveData()

    // Held as Compose state, so every card that reads the units while composing shows a change.
    private val weatherUnits = mutableIntStateOf(weatherRepository.getUnits())

    fun getWeatherUnits(): Int = weatherUnits.intValue

    fun setWeatherUnits(units: Int) {
        weatherUnits.intValue = units
        weatherRepository.setUnits(units)
    }
}
