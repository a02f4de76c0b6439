package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.aftercall.AftercallCard
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import org.koin.androidx.compose.getViewModel
import kotlin.math.roundToInt

// Clickable weather card: observes the weather data of the view model and shows the animated icon,
// temperature, description, location, details and the attribution.
@Composable
fun WeatherCardMini(onClick: () -> Unit) {
    val context = LocalContext.current
    val mWeatherViewModel: WeatherViewModel = getViewModel()
    // Null means no response has arrived yet; the description text and the numeric fallbacks
    // depend on it.
    val mWeather = remember { mutableStateOf<WeatherResponse?>(null) }
    val isError = remember {
        mutableStateOf(false)
    }
    val isLoading = remember {
        mutableStateOf(false)
    }
    val isCached = remember {
        mutableStateOf(false)
    }
    // "-" stays visible until the observer writes a location.
    val location = remember { mutableStateOf("-") }

    val coroutineScope = rememberCoroutineScope()
    // The units are read once and kept by remember, so a units change takes effect only when the
    // card enters composition again.
    val weatherUnits = remember { mutableStateOf(mWeatherViewModel.getWeatherUnits()) }
    val liveData = mWeatherViewModel.getWeatherResponseLiveData()
    // Each emission is handed to onWeatherRequestState together with every state holder, and that
    // call is what fills the weather, location and status flags read below.
    liveData.observe(LocalLifecycleOwner.current) {
        onWeatherRequestState(
            mWeather,
            isCached,
            isError,
            isLoading,
            coroutineScope,
            context,
            location,
            it
        )
    }
    val mainWeather = mWeather.value
    // With no response yet, or no icon in it, the card falls back to this icon name so the
    // animation always has an asset to load.
    val weatherIcon = mainWeather?.current?.weather?.get(0)?.icon ?: "cdo_01d"

    // The Lottie asset name is "cdo_" plus the icon plus ".json", so an icon "10n" loads
    // "cdo_10n.json" from the assets folder.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("cdo_$weatherIcon.json"))
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
    AftercallCard {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .background(colorResource(id = R.color.cdoAfterCallCardBackgroundColor))
                .clickable { onClick() }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LottieAnimation(
                    composition,
                    progress,
                    modifier = Modifier
                        .padding(start = defaultPadding)
                        .size(50.dp)
                        .aspectRatio(1f)
                )
                // A missing temperature is formatted as 0.0 in the current units, so before data
                // arrives this shows a zero reading rather than a placeholder.
                Text(
                    text = getWeatherString(
                        mWeather.value?.current?.temp ?: 0.0,
                        weatherUnits.value
                    ),
                    modifier = Modifier.padding(start = defaultPadding),
                    color = colorResource(id = R.color.cdoWeatherCardTextColor),
                    fontSize = 30.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold
                )
                Column(modifier = Modifier.padding(start = defaultPadding)) {
                    // A null response shows the loading string; otherwise only the first character
                    // of the description is uppercased, so "light rain" becomes "Light rain".
                    Text(
                        text = if (mWeather.value == null) stringResource(id = R.string.loading)
                        else mWeather.value?.current?.weather?.get(0)?.description.toString()
                            .replaceFirstChar { it.uppercase() },
                        color = colorResource(id = R.color.cdoWeatherCardTextColor),
                        fontSize = 14.sp, overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                        fontWeight = FontWeight.Bold, maxLines = 1
                    )
                    Text(
                        text = location.value, color = colorResource(id = R.color.cdoWeatherCardTextColor),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Light
                    )
                }
                // The weighted spacer takes the leftover row width, pushing the chevron to the end
                // edge.
                Spacer(modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight())
                Image(
                    painter = painterResource(id = R.drawable.cdo_ic_btn_expand),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 18.dp)
                        .size(24.dp),
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.cdoReminderCardChevronColor))
                )
            }

            Divider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp)
            )

            // SpaceBetween spreads feels-like, wind and precipitation across the full width, with
            // padding only on the outer two.
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(
                        id = R.string.feels_like
                    ) +
                            getWeatherString(
                                mWeather.value?.current?.feelsLike ?: 0.0,
                                weatherUnits.value
                            ),
                    modifier = Modifier.padding(start = defaultPadding),
                    color = colorResource(id = R.color.cdoWeatherCardTextColor),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                Row(verticalAlignment = Alignment.Top) {
                    Image(
                        painter = painterResource(id = R.drawable.cdo_ic_icon_weather_wind),
                        contentDescription = "",
                        modifier = Modifier.size(18.dp),
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.cdoAfterCallCardMainTextColor))
                    )
                    Text(
                        text = getWindSpeedString(
                            mWeather.value?.current?.windSpeed
                                ?: 0.0, weatherUnits.value
                        ) + " SSE",
                        color = colorResource(id = R.color.cdoWeatherCardTextColor),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.cdo_ic_icon_weather_precipitation),
                        contentDescription = "",
                        modifier = Modifier.size(18.dp),
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.cdoAfterCallCardMainTextColor))
                    )
                    Text(
                        modifier = Modifier.padding(end = defaultPadding),
                        text = "${((mWeather.value?.hourly?.getOrNull(0)?.pop ?: 0.0) * 100).roundToInt()}%",
                        color = colorResource(id = R.color.cdoWeatherCardTextColor),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Taps on the attribution that are not on a link reach the same handler as the rest of
            // the card.
            WeatherAttribution(nonUrlClick = { onClick() })
        }
    }
}
