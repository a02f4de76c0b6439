/*
 * Renders two after-call weather cards from the weather view model's response LiveData: an hourly
 * strip and a list of up to seven days. Each public composable observes that LiveData and copies
 * the latest Success or Cache payload into remembered state. It hides itself entirely after an
 * Error. Inside AftercallCard, a ConstraintLayout places a header, a right-hand value (current
 * temperature or location), a divider and a lazy list whose rows are drawn by the private item
 * composables. Those items load a Lottie asset chosen by the condition icon and turn epoch seconds
 * into text with the two formatter functions at the end.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.aftercall.AftercallCard
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.Daily
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.Hourly
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import com.calldorado.sdk.ui.ui.aftercall.composables.OnLiveDataChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.getViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Shows the current temperature next to a horizontal list of hourly forecasts. A tap anywhere on
 * the card calls weatherCardClick; with a null callback the card is still clickable but does
 * nothing.
 */
@Composable
fun HourlyWeather(weatherCardClick: (() -> Unit)? = null) {
    val mWeatherViewModel = getViewModel<WeatherViewModel>()
    var mWeather by remember { mutableStateOf<WeatherResponse?>(null) }
    var error by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var isCached by remember { mutableStateOf(false) }
    // Seeded once from the view model, then overwritten each time the layout content recomposes,
    // so the current value and every hourly item format with the latest units.
    var weatherUnits by remember { mutableStateOf(mWeatherViewModel.getWeatherUnits()) }

    // One observer while the card is composed, tied to the composition's lifecycle owner.
    OnLiveDataChanged(mWeatherViewModel.weatherResponseLiveData) {
        // Success and Cache both replace the whole response, and isCached tells them apart. Error
        // and Loading leave any earlier response in place.
        when (it) {
            is RequestState.Success -> {
                mWeather = it.data
                isCached = false
            }
            is RequestState.Error -> {
                error = true
            }
            is RequestState.Loading -> {
                isLoading = true
            }
            is RequestState.Cache -> {
                mWeather = it.data
                isCached = true
            }
        }
    }
    // Once an Error has arrived nothing is drawn. Because error is never reset here, later Success
    // or Cache emissions keep the card hidden too.
    if (error) return
    AftercallCard {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(colorResource(id = R.color.cdoWeatherCardBackgroundColorEnd))
                .clickable(onClick = remember(weatherCardClick) {
                    {
                        weatherCardClick?.invoke()
                    }
                })
        ) {
            // Four references, one for each child positioned below through constrainAs.
            val (currentWeatherTitle, currentWeatherData, forecastDivider, forecastWeather) = createRefs()
            weatherUnits = mWeatherViewModel.getWeatherUnits()

            SectionHeader(
                stringResource(id = R.string.calldorado_aftercall_weather_current),
                Modifier.constrainAs(currentWeatherTitle) {
                    top.linkTo(parent.top, margin = 18.dp)
                    start.linkTo(parent.start, margin = 20.dp)
                }
            )
            // Empty until a response with a current block arrives; the text itself comes from
            // getWeatherString with the units read just above.
            Text(
                mWeather?.current?.let { getWeatherString(it.temp, weatherUnits) } ?: "",
                modifier = Modifier.constrainAs(currentWeatherData) {
                    top.linkTo(currentWeatherTitle.top, margin = 2.dp)
                    end.linkTo(parent.end, margin = 20.dp)
                },
                color = colorResource(id = R.color.cdoWeatherCardTextColor),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Divider(
                modifier = Modifier
                    .constrainAs(forecastDivider) {
                        top.linkTo(currentWeatherTitle.bottom, margin = 14.dp)
                        centerHorizontallyTo(parent)
                        width = Dimension.matchParent
                        height = Dimension.value(1.dp)
                    },
                thickness = 1.dp,
                color = colorResource(id = R.color.cdoWeatherCardTextColor).copy(alpha = 0.35f)
            )
            // Starts 26dp below the title, 12dp lower than the divider's 14dp offset, so the row
            // clears the line. fillToConstraints makes it span the width between the 10dp side
            // margins.
            LazyRow(
                modifier = Modifier
                    .constrainAs(forecastWeather) {
                        top.linkTo(currentWeatherTitle.bottom, margin = 26.dp)
                        start.linkTo(parent.start, 10.dp)
                        end.linkTo(parent.end, 10.dp)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    },
                horizontalArrangement = Arrangement.Center
            ) {
                // Empty until data arrives. Arrangement.Center keeps a short row of items centred
                // instead of packed to the start.
                items(mWeather?.hourly ?: emptyList()) { hourly ->
                    HourlyItem(hourly = hourly, unit = weatherUnits)
                }
            }
        }
    }

}

/**
 * One column of the hourly strip: time, condition icon, precipitation chance and temperature, top
 * to bottom. hourly.weather must hold at least one entry, since index 0 is read and an empty list
 * would throw.
 */
@Composable
private fun HourlyItem(hourly: Hourly, unit: Int) {
    // The asset name is built from the first condition's icon value, so an icon value x loads
    // cdo_x.json from the assets.
    val composition by
        rememberLottieComposition(LottieCompositionSpec.Asset("cdo_${hourly.weather[0].icon}.json"))

    // The animation is not played, the icon stays on its first frame
    val progress by animateLottieCompositionAsState(composition, isPlaying = false)
    Column(Modifier.wrapContentHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(
            modifier = Modifier
                .height(6.dp)
        )
        // dt is taken as seconds since the epoch; multiplying by 1000L gives milliseconds in Long
        // arithmetic, e.g. 1700000000 becomes 1700000000000, which the formatter prints as local
        // HH:mm.
        Text(
            text = millisToFormattedHours(hourly.dt * 1000L), color = colorResource(
                id = R.color.cdoWeatherCardTextColor
            )
        )
        Spacer(modifier = Modifier.height(10.dp))
        // aspectRatio(1f) keeps the icon square, with its side following the width the column
        // gives it.
        LottieAnimation(
            composition = composition,
            progress = progress,
            modifier = Modifier.aspectRatio(1f),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(id = R.drawable.cdo_ic_icon_weather_precipitation),
                contentDescription = "",
                modifier = Modifier.size(16.dp),
                tint = colorResource(
                    id = R.color.cdoWeatherCardIconColor
                )
            )

            // pop is scaled by 100 and rounded to a whole percentage, e.g. 0.347 gives 34.7,
            // rounded to 35 and shown as 35%.
            Text(
                text = "${(hourly.pop * 100).roundToInt()}%",
                fontSize = 12.sp,
                color = colorResource(id = R.color.cdoWeatherCardTextColor)
            )
        }
        Spacer(
            modifier = Modifier
                .height(4.dp)
        )
        Text(
            text = getWeatherString(hourly.temp, unit),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = colorResource(id = R.color.cdoWeatherCardTextColor)
        )
        Spacer(
            modifier = Modifier
                .height(10.dp)
        )
    }
}

/**
 * Shows a location label and up to seven daily forecast rows between two dividers. Tap handling
 * and the error rule match HourlyWeather.
 */
@Composable
fun DailyWeather(weatherCardClick: (() -> Unit)? = null) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val mWeatherViewModel = getViewModel<WeatherViewModel>()
    var mWeather by remember { mutableStateOf<WeatherResponse?>(null) }
    var error by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var isCached by remember { mutableStateOf(false) }
    // Shows "-" until the first location lookup finishes.
    var locationStr by remember { mutableStateOf("-") }
    var weatherUnits by remember { mutableStateOf(mWeatherViewModel.getWeatherUnits()) }
    var dailyWeatherList by remember { mutableStateOf<List<Daily>?>(null) }

    OnLiveDataChanged(mWeatherViewModel.weatherResponseLiveData) {
        when (it) {
            is RequestState.Success -> {
                mWeather = it.data
                // Keeps at most the first seven days: with ten entries indexes 0 to 6 stay, and
                // with five entries all five stay.
                dailyWeatherList = it.data.daily.filterIndexed { index, _ -> index < 7 }
                isCached = false
            }
            is RequestState.Error -> {
                error = true
            }
            is RequestState.Loading -> {
                isLoading = true
            }
            is RequestState.Cache -> {
                // Same as Success apart from marking the data as cached.
                mWeather = it.data
                dailyWeatherList = it.data.daily.filterIndexed { index, _ -> index < 7 }
                isCached = true
            }
        }
        // Runs after every emission, including Error and Loading, as long as some data has been
        // stored. The result has the form "<location>,<part after the last slash of the
        // timezone>", so "Europe/Copenhagen" contributes "Copenhagen" and "UTC" all of it.
        mWeather?.let { weatherResponse ->
            coroutineScope.launch {
                // The lookup runs on the IO dispatcher inside the composition's coroutine scope,
                // so it is cancelled when the card leaves composition. A new lookup starts on
                // every emission, and whichever finishes last sets the label.
                withContext(Dispatchers.IO) {
                    locationStr = "${getLocationString(
                        context,
                        weatherResponse.lat,
                        weatherResponse.lon
                    )},${weatherResponse.timezone.substringAfterLast("/")}"
                }
            }
        }
    }

    // Same rule as the hourly card: after an Error nothing is drawn, even if a response was
    // already stored.
    if (error) return
    AftercallCard {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(colorResource(id = R.color.cdoWeatherCardBackgroundColorEnd))
                .clickable(
                    onClick = remember(key1 = weatherCardClick) {
                        {
                            weatherCardClick?.invoke()
                        }
                    }
                )
        ) {
            val (currentWeatherTitle, currentWeatherData, forecastDivider1, forecastWeather, forecastDivider2) =
                createRefs()
            // Re-read on each recomposition of the layout so every daily row formats with the
            // current units.
            weatherUnits = mWeatherViewModel.getWeatherUnits()

            SectionHeader(
                stringResource(id = R.string.calldorado_aftercall_weather_current),
                Modifier.constrainAs(currentWeatherTitle) {
                    top.linkTo(parent.top, margin = 18.dp)
                    start.linkTo(parent.start, margin = 20.dp)
                }
            )
            Text(
                locationStr,
                modifier = Modifier.constrainAs(currentWeatherData) {
                    top.linkTo(currentWeatherTitle.top, margin = 2.dp)
                    end.linkTo(parent.end, margin = 20.dp)
                },
                color = colorResource(id = R.color.cdoWeatherCardTextColor),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Divider(
                modifier = Modifier
                    .constrainAs(forecastDivider1) {
                        top.linkTo(currentWeatherTitle.bottom, margin = 14.dp)
                        centerHorizontallyTo(parent)
                        width = Dimension.matchParent
                        height = Dimension.value(1.dp)
                    },
                thickness = 1.dp,
                color = colorResource(id = R.color.cdoWeatherCardTextColor).copy(alpha = 0.35f)
            )
            // The top sits 31dp below the title, 17dp past the first divider. Start and end
            // margins plus fillToConstraints make it as wide as the card minus 20dp.
            LazyColumn(
                modifier = Modifier
                    .constrainAs(forecastWeather) {
                        top.linkTo(currentWeatherTitle.bottom, margin = 31.dp)
                        start.linkTo(parent.start, margin = 10.dp)
                        end.linkTo(parent.end, margin = 10.dp)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    }
            ) {
                // Empty until data arrives; each kept day becomes one DailyItem row.
                items(dailyWeatherList ?: emptyList()) { daily ->

                    DailyItem(daily = daily, unit = weatherUnits)
                }

            }
            // Sits 16dp below the list and is also tied to the parent bottom, so it marks the
            // lower edge of the card's content.
            Divider(
                modifier = Modifier
                    .constrainAs(forecastDivider2) {
                        top.linkTo(forecastWeather.bottom, margin = 16.dp)
                        centerHorizontallyTo(parent)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.matchParent
                        height = Dimension.value(1.dp)
                    },
                thickness = 1.dp,
                color = colorResource(id = R.color.cdoWeatherCardTextColor).copy(alpha = 0.35f)
            )
        }
    }

}

/**
 * One row: date on the left, icon with day and night temperatures in the middle, description on
 * the right. Like the hourly item it reads weather[0], which must exist.
 */
@Composable
private fun DailyItem(daily: Daily, unit: Int) {
    val composition by
        rememberLottieComposition(LottieCompositionSpec.Asset("cdo_${daily.weather[0].icon}.json"))

    // The animation is not played, the icon stays on its first frame
    val progress by animateLottieCompositionAsState(composition, isPlaying = false)

    // Keyed on the description text, so the capitalised copy is rebuilt only when that text
    // changes. Only the first character is upper-cased, e.g. "light rain" becomes "Light rain".
    val weatherDescription = remember(daily.weather[0].description) {
        daily.weather[0].description.replaceFirstChar { text -> text.uppercase() }
    }
    Row(
        Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(bottom = 7.dp), horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Both side texts take weight 1f. After the middle row takes its natural width, they split
        // what remains equally, which keeps the middle block centred.
        Text(
            text = millisToFormattedDays(daily.dt * 1000L),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start,
            color = colorResource(
                id = R.color.cdoWeatherCardTextColor
            ),
            fontSize = 14.sp
        )
        Row(
            Modifier
                .wrapContentWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            LottieAnimation(
                composition = composition,
                progress = progress,
                modifier = Modifier
                    .size(24.dp)
                    .padding(end = 6.dp)
            )
            // Day and night temperatures joined by a slash, each formatted through
            // getWeatherString with the same unit.
            Text(
                text = "${getWeatherString(daily.temp.day, unit)}/${getWeatherString(daily.temp.night, unit)}",
                fontSize = 14.sp,
                color = colorResource(id = R.color.cdoWeatherCardTextColor)
            )
        }
        Text(
            text = weatherDescription,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
            color = colorResource(
                id = R.color.cdoWeatherCardTextColor
            ),
            fontSize = 14.sp
        )

    }
}

/**
 * Formats epoch milliseconds as 24-hour hours and minutes in the default locale. SimpleDateFormat
 * uses the device's default time zone, so the same instant can show different times on different
 * devices.
 */
fun millisToFormattedHours(millis: Long): String {
    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
    val date = Date(millis)
    return sdf.format(date)
}

/**
 * Formats epoch milliseconds as abbreviated weekday, two-digit day of month and abbreviated month.
 * Names come from the default locale, and the day is chosen in the default time zone.
 */
fun millisToFormattedDays(millis: Long): String {
    val dateFormat = SimpleDateFormat("EEE, dd MMM", Locale.getDefault())
    return dateFormat.format(Date(millis))
}
