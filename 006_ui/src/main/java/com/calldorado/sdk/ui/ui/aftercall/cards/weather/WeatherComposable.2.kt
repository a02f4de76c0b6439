package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.aftercall.AftercallCard
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import kotlinx.coroutines.launch
import org.koin.androidx.compose.getViewModel

// Weather card for the aftercall screen: observes the weather response and draws a clickable card.
@Composable
fun WeatherCard(onClick: (() -> Unit)? = null) {
    val context = LocalContext.current
    val mWeatherViewModel: WeatherViewModel = getViewModel()

    val mWeather = remember { mutableStateOf<WeatherResponse?>(null) }
    val isError = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val isCached = remember { mutableStateOf(false) }
    // "-" is shown until the address lookup for a Success state finishes.
    val locationStr = remember { mutableStateOf("-") }

    val coroutineScope = rememberCoroutineScope()

    // Units are read once and kept across recompositions.
    val weatherUnits = remember {mutableStateOf(mWeatherViewModel.getWeatherUnits())}

    val weatherResponseLiveData = mWeatherViewModel.getWeatherResponseLiveData()


    weatherResponseLiveData.observe(LocalLifecycleOwner.current) { requestState ->
        when (requestState) {
            is RequestState.Success -> {
                isLoading.value = false
                isCached.value = false
                mWeather.value = requestState.data
                isError.value = false
                // Launched in the composition's scope, so the lookup is cancelled if the card
                // leaves the screen. A Success state must carry non-null data, or the `!!` throws.
                coroutineScope.launch {
                    locationStr.value = getAddressLine(
                        context,
                        requestState.data!!.latitude,
                        requestState.data!!.longitude
                    )
                }
            }

            is RequestState.NotLoading -> {
                isLoading.value = false
                isError.value = false
                isCached.value = false
            }

            // Only the loading flag changes here, so the last weather and location stay in place
            // while a new request runs.
            RequestState.Loading -> {
                isLoading.value = true
            }

            // The last good weather is kept, so an error does not clear what was drawn before.
            RequestState.Error -> {
                isError.value = true
                isLoading.value = false
            }
        }
    }

    AftercallCard() {

        val modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .background(colorResource(id = R.color.cdoWeatherCardBackgroundColorEnd))
            .clickable {
                // With no callback the card still takes clicks but does nothing.
                onClick?.invoke()
            }
        ConstraintLayout(
            modifier = modifier
        ) {

        }

    }
}
