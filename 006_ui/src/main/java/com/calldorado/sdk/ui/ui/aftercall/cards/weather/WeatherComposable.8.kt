package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun previewWeatherCard() {
    // Preview entry point that renders WeatherCard with its default arguments.
    WeatherCard()
}

// State accessors used by WeatherCard
private fun weatherCardWeather(mWeather: MutableState<WeatherResponse?>): WeatherResponse? =
    mWeather.value

private fun setWeatherCardWeather(mWeather: MutableState<WeatherResponse?>, value: WeatherResponse?) {
    mWeather.value = value
}

private fun weatherCardIsError(isError: MutableState<Boolean>): Boolean = isError.value

private fun setWeatherCardIsError(isError: MutableState<Boolean>, value: Boolean) {
    isError.value = value
}

private fun weatherCardIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

private fun setWeatherCardIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

private fun weatherCardIsCached(isCached: MutableState<Boolean>): Boolean = isCached.value

private fun setWeatherCardIsCached(isCached: MutableState<Boolean>, value: Boolean) {
    isCached.value = value
}

private fun weatherCardLocation(locationStr: MutableState<String>): String = locationStr.value

private fun setWeatherCardLocation(locationStr: MutableState<String>, value: String) {
    locationStr.value = value
}

private fun weatherCardUnits(weatherUnits: MutableState<Int>): Int = weatherUnits.value

private fun setWeatherCardUnits(weatherUnits: MutableState<Int>, value: Int) {
    weatherUnits.value = value
}

// Applies a weather request result to the card state, then resolves the location on the IO dispatcher
private fun onWeatherCardResult(
    mWeather: MutableState<WeatherResponse?>,
    isCached: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    context: Context,
    locationStr: MutableState<String>,
    requestState: RequestState<WeatherResponse>
) {
    // isError and isLoading are only ever set to true here; a later Success or Cache leaves them
    // as they were.
    when (requestState) {
        is RequestState.Success -> {
            setWeatherCardWeather(mWeather, requestState.data)
            // false marks fresh data, while Cache sets true, so the card can tell the two apart.
            setWeatherCardIsCached(isCached, false)
        }
        is RequestState.Error -> {
            setWeatherCardIsError(isError, true)
        }
        is RequestState.Loading -> {
            setWeatherCardIsLoading(isLoading, true)
        }
        is RequestState.Cache -> {
            setWeatherCardWeather(mWeather, requestState.data)
            setWeatherCardIsCached(isCached, true)
        }
        else -> {}
    }
    // Runs after every result, not just Success or Cache, so an Error or Loading result
    // re-resolves the location for weather already held from an earlier result. When no weather
    // has ever been set, nothing is launched.
    weatherCardWeather(mWeather)?.let { weatherResponse ->
        coroutineScope.launch {
            // Location loading runs on the IO dispatcher so the caller's thread is not blocked;
            // the job belongs to coroutineScope and ends with it.
            withContext(Dispatchers.IO) {
                context.loadWeatherLocation(weatherResponse, locationStr)
            }
        }
    }
}

// State accessors used by WeatherCardMini
private fun weatherCardMiniWeather(mWeather: MutableState<WeatherResponse?>): WeatherResponse? =
    mWeather.value

private fun setWeatherCardMiniWeather(mWeather: MutableState<WeatherResponse?>, value: WeatherResponse?) {
    mWeather.value = value
}

private fun weatherCardMiniIsError(isError: MutableState<Boolean>): Boolean = isError.value

private fun setWeatherCardMiniIsError(isError: MutableState<Boolean>, value: Boolean) {
    isError.value = value
}

private fun weatherCardMiniIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

private fun setWeatherCardMiniIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}

private fun weatherCardMiniIsCached(isCached: MutableState<Boolean>): Boolean = isCached.value

private fun setWeatherCardMiniIsCached(isCached: MutableState<Boolean>, value: Boolean) {
    isCached.value = value
}

private fun weatherCardMiniLocation(locationStr: MutableState<String>): String = locationStr.value

private fun setWeatherCardMiniLocation(locationStr: MutableState<String>, value: String) {
    locationStr.value = value
}

private fun weatherCardMiniUnits(weatherUnits: MutableState<Int>): Int = weatherUnits.value

// Applies a weather request result to the mini card state, then resolves the location on the IO dispatcher
private fun onWeatherCardMiniResult(
    mWeather: MutableState<WeatherResponse?>,
    isCached: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    context: Context,
    locationStr: MutableState<String>,
    requestState: RequestState<WeatherResponse>
) {
    // Same mapping as onWeatherCardResult, applied to the mini card's state.
    when (requestState) {
        is RequestState.Success -> {
            setWeatherCardMiniWeather(mWeather, requestState.data)
            setWeatherCardMiniIsCached(isCached, false)
        }
        is RequestState.Error -> {
            setWeatherCardMiniIsError(isError, true)
        }
        is RequestState.Loading -> {
            setWeatherCardMiniIsLoading(isLoading, true)
        }
        is RequestState.Cache -> {
            setWeatherCardMiniWeather(mWeather, requestState.data)
            setWeatherCardMiniIsCached(isCached, true)
        }
        else -> {}
    }
    // Uses loadMiniWeatherLocation instead of loadWeatherLocation and otherwise matches the full
    // card, including running for Error and Loading.
    weatherCardMiniWeather(mWeather)?.let { weatherResponse ->
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                context.loadMiniWeatherLocation(weatherResponse, locationStr)
            }
        }
    }
}

/**
 * Null until the Lottie composition has loaded.
 */
private fun weatherCardMiniComposition(composition: LottieCompositionResult): LottieComposition? =
    composition.value

/**
 * Current animation progress as a fraction from 0 to 1.
 */
private fun weatherCardMiniProgress(progress: LottieAnimationState): Float = progress.value

/**
 * Read-only State, so this value is read here and never written.
 */
private fun expandedWeatherCardListScrolled(listScrolled: State<Boolean>): Boolean = listScrolled.value

private fun weatherCardDropDownMenuExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

private fun setWeatherCardDropDownMenuExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
