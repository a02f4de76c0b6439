/*
 * Draws the aftercall weather cards with Jetpack Compose: a full card, a compact card with an
 * attribution row, and an expanded screen that lists weather cards chosen by configuration. Each
 * card gets its view model from Koin, keeps its own remembered state, and updates that state from
 * the view model's weather LiveData as Loading, Success, Cache, Error or NotLoading states arrive.
 * Once a response is held, a coroutine turns its latitude and longitude into a place name through
 * Geocoder. Every number shown goes through the shared format helpers with a units index (0 = °C,
 * m/s; 1 = °F, mph; 2 = °C, mph), which the overflow menu changes through its callback. A Lottie
 * animation, chosen from the response's first icon code, loops beside the temperature.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.Lifecycle
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.AftercallCard
import com.calldorado.sdk.ui.ui.aftercall.BackNavigationHeader
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercallCardTypes
import com.calldorado.sdk.ui.ui.aftercall.ExpandedCardScreens
import com.calldorado.sdk.ui.ui.aftercall.Header
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.RequestState
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.data.WeatherResponse
import com.calldorado.sdk.ui.ui.aftercall.composables.OnLifecycleEvent
import com.calldorado.sdk.ui.ui.aftercall.composables.OnLiveDataChanged
import com.calldorado.sdk.util.hasPermission
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.get
import org.koin.androidx.compose.getViewModel

private const val TAG = "WeatherCard"

/**
 * Module-wide padding of 20 dp.
 */
internal val defaultPadding = 20.dp

// Weather card for the aftercall screen: observes the weather response and draws a clickable card.
@Composable
fun WeatherCard(onClick: (() -> Unit)? = null) {
    val context = LocalContext.current
    // Resolved through Koin's getViewModel, so composables under the same view model store owner
    // receive the same WeatherViewModel instance.
    val mWeatherViewModel: WeatherViewModel = getViewModel()

    // These holders survive recomposition but start over when the card leaves composition. The
    // location stays "-" until a place lookup finishes.
    val mWeather = remember { mutableStateOf<WeatherResponse?>(null) }
    val isError = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val isCached = remember { mutableStateOf(false) }
    val locationStr = remember { mutableStateOf("-") }

    val coroutineScope = rememberCoroutineScope()

    // The units index is read from the view model only on first composition. After that, only the
    // overflow menu callback changes it.
    val weatherUnits = remember {mutableStateOf(mWeatherViewModel.getWeatherUnits())}

    val weatherResponseLiveData = mWeatherViewModel.weatherResponseLiveData


    // Each new request state is mapped onto the local flags. The displayed weather changes only on
    // Success or Cache, so Loading, Error and NotLoading leave the last reading on screen.
    OnLiveDataChanged(weatherResponseLiveData) { requestState ->
        when (requestState) {
            is RequestState.Success -> {
                isLoading.value = false
                isCached.value = false
                mWeather.value = requestState.data
                isError.value = false
                // The place lookup runs in the composition's scope, so leaving composition cancels
                // it. If the lookup fails or finds nothing, the label becomes "-".
                coroutineScope.launch {
                    locationStr.value = getLocationString(
                        context,
                        requestState.data!!.lat,
                        requestState.data!!.lon
                    )
                }
            }

            is RequestState.NotLoading -> {
                isLoading.value = false
                isError.value = false
                isCached.value = false
            }

            is RequestState.Loading -> {
                isLoading.value = true
            }

            is RequestState.Error -> {
                isError.value = true
                isLoading.value = false
            }

            is RequestState.Cache -> {
                isLoading.value = false
                isCached.value = true
                mWeather.value = requestState.data
                coroutineScope.launch {
                    context.loadWeatherLocation(requestState.data, locationStr)
                }
            }
        }
    }

    AftercallCard {

        // The card is a fixed 180 dp tall and the whole area is clickable. With a null onClick, a
        // tap does nothing.
        val modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .background(colorResource(id = R.color.cdoWeatherCardBackgroundColorEnd))
            .clickable {
                onClick?.invoke()
            }
        ConstraintLayout(
            modifier = modifier
        ) {
            val (weatherIcon, temperature, description, overflow, title, line, details) = createRefs()
            // A vertical guideline at 45 % of the width splits the left block (animation,
            // temperature, description) from the right block (location, divider, details).
            val weatherGuideline = createGuidelineFromStart(0.45f)
            val weather = mWeather.value
            // The asset name is built from the first weather entry's icon code. For example, "10n"
            // gives "cdo_10n.json". With no weather yet, "01d" is used.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.Asset("cdo_${weather?.current?.weather?.getOrNull(0)?.icon ?: "01d"}.json")
            )
            // The animation loops without end for as long as the card is composed.
            val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
            val textColor = colorResource(id = R.color.cdoWeatherCardTextColor)

            LottieAnimation(
                composition,
                progress,
                modifier = Modifier
                    .height(64.dp)
                    .constrainAs(weatherIcon, WeatherCardContentConstraints(weatherGuideline))
            )
            // A missing reading is shown as 0 °C converted. With index 0 that is "0°C"; with index
            // 1 it is "32°F".
            Text(
                text = getWeatherString(weather?.current?.temp ?: 0.0, weatherUnits.value),
                modifier = Modifier.constrainAs(temperature, WeatherIconConstraints(weatherIcon)),
                color = textColor,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The first letter of the description is capitalised, so "light rain" becomes "Light
            // rain". The loading string shows until weather arrives.
            Text(
                text = weather?.current?.weather?.getOrNull(0)?.description?.replaceFirstChar { it.uppercase() }
                    ?: stringResource(id = R.string.loading),
                modifier = Modifier.constrainAs(description, TempTextConstraints(temperature)),
                color = textColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The menu sits 12 dp from the top and end. Its callback writes the chosen index into
            // weatherUnits, which redraws every converted value on this card.
            WeatherCardDropDownMenu(
                mWeatherViewModel,
                Modifier.constrainAs(overflow) {
                    top.linkTo(parent.top, 12.dp)
                    end.linkTo(parent.end, 12.dp)
                },
                weatherUnits.value
            ) { weatherUnits.value = it }
            // The location title is bounded by the guideline, the overflow icon and the divider,
            // and it is cut to one line with an ellipsis.
            Text(
                text = locationStr.value,
                modifier = Modifier.constrainAs(title, WeatherLineConstraints(weatherGuideline, overflow, line)),
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Divider(
                modifier = Modifier.constrainAs(line, TitleTextConstraints(title, overflow)),
                color = textColor.copy(alpha = 0.35f)
            )
            // The details column is aligned to the divider's start, 10 dp below it, with 6 dp
            // between rows.
            Column(
                modifier = Modifier.constrainAs(details) {
                    start.linkTo(line.start)
                    top.linkTo(line.bottom, 10.dp)
                },
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The label and the value are joined with no separator, so any space must be part
                // of the feels_like string resource.
                Text(
                    text = stringResource(id = R.string.feels_like) +
                            getWeatherString(weather?.current?.feelsLike ?: 0.0, weatherUnits.value),
                    color = textColor
                )
                WeatherCardSubItem(
                    getWindSpeedString(weather?.current?.windSpeed ?: 0.0, weatherUnits.value),
                    R.drawable.cdo_ic_icon_weather_wind
                )
                // Shows the first hourly entry's precipitation probability as a whole percent. For
                // example, 0.355 × 100 = 35.5, which rounds to 36%. With no hourly data it shows
                // 0%.
                WeatherCardSubItem(
                    "${((weather?.hourly?.getOrNull(0)?.pop ?: 0.0) * 100).roundToInt()}%",
                    R.drawable.cdo_ic_icon_weather_precipitation
                )
            }
        }

    }
}

// Clickable weather card: observes the weather data of the view model and shows the animated icon,
// temperature, description, location, details and the attribution.
@Composable
fun WeatherCardMini(onClick: () -> Unit) {
    val context = LocalContext.current
    val mWeatherViewModel: WeatherViewModel = getViewModel()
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
    val location = remember { mutableStateOf("-") }

    val coroutineScope = rememberCoroutineScope()
    // As in WeatherCard, the index is read once, but nothing on this card changes it later.
    val weatherUnits = remember { mutableStateOf(mWeatherViewModel.getWeatherUnits()) }
    val liveData = mWeatherViewModel.weatherResponseLiveData
    // State handling is delegated to onWeatherCardMiniResult, which also starts the place lookup
    // on the IO dispatcher.
    OnLiveDataChanged(liveData) {
        onWeatherCardMiniResult(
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
    // The first weather entry's icon code selects the Lottie asset below. For example, "04d"
    // becomes "cdo_04d.json".
    val weatherIcon = mainWeather?.current?.weather?.get(0)?.icon ?: "cdo_01d"

    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("cdo_$weatherIcon.json"))
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
    // The layout stacks a 70 dp summary row, a divider, a 36 dp detail row, and the attribution
    // row.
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
                    // Shows the loading string until a response exists, then the capitalised
                    // description of the first weather entry.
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
                // The weighted spacer takes up the free width, which pushes the expand chevron to
                // the end of the row.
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

            // The 1 dp divider is inset 15 dp on each side.
            Divider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp)
            )

            // SpaceBetween spreads feels-like, wind and precipitation across the full width.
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
                    // The end padding keeps the percentage clear of the card's edge, matching the
                    // start padding on feels-like.
                    Text(
                        modifier = Modifier.padding(end = defaultPadding),
                        text = "${((mWeather.value?.hourly?.getOrNull(0)?.pop ?: 0.0) * 100).roundToInt()}%",
                        color = colorResource(id = R.color.cdoWeatherCardTextColor),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Taps on the attribution outside its link open the card as well, the same as tapping
            // the card body.
            WeatherAttribution(nonUrlClick = { onClick() })
        }
    }
}

// Weather attribution row: the weather logo and a line of styled text,
// where the link opens the attribution URL and any other tap runs the supplied callback.
@Composable
fun WeatherAttribution(
    nonUrlClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // The address is read once and remembered. The same resource is also appended as the visible
    // link text, so the text shown and the address opened come from one string.
    val urlString = remember {
        context.getString(R.string.cdo_weather_attribution_url)
    }

    // Padding is applied before clickable, so the 26 dp side bands sit outside the clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.cdoAfterCallCardBackgroundColor))
            .padding(start = 26.dp, end = 26.dp)
            .clickable {
                nonUrlClick?.invoke()
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.cdo_open_weather_logo),
            contentDescription = "",
            modifier = Modifier.size(33.dp, 14.dp)
        )

        // The text has two 9 sp spans: the attribution text followed by two spaces, then the
        // address in the link colour.
        val annotatedString = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = colorResource(id = R.color.cdoWeatherCardTextColor),
                    fontSize = 9.sp
                )
            ) {
                // This annotation is never popped, so the builder closes it at the end of the text
                // and it covers the whole string.
                pushStringAnnotation("text", "text")
                append(
                    stringResource(id = R.string.cdo_weather_attribution_text) + "  "
                )
            }
            withStyle(
                SpanStyle(
                    color = colorResource(id = R.color.cdoUrlTextColor),
                    fontSize = 9.sp
                )
            ) {
                // The "url" range starts at the link text and runs to the end of the string, which
                // is also where the link ends.
                pushStringAnnotation("url", "url")
                append(stringResource(id = R.string.cdo_weather_attribution_url))
            }
        }
        // The tapped character offset is matched only against "url" annotations. A hit opens the
        // remembered address through the UriHandler; any other offset runs nonUrlClick.
        ClickableText(
            text = annotatedString,
            modifier = Modifier.padding(start = 26.dp),
            onClick = {
                annotatedString.getStringAnnotations("url", it, it)
                    .firstOrNull()?.let {
                        uriHandler.openUri(urlString)
                    } ?: run {
                    nonUrlClick?.invoke()
                }
            })
    }
}

/**
 * Full-screen expanded weather view: a header, a back bar, then a lazy list of the card types that
 * ConfigController returns. The list is read once and remembered, so later configuration changes
 * do not alter it while the screen is shown.
 */
@Composable
fun ExpandedWeatherCard(
  cdoViewModel: CDOViewModel,
  onNavigationBarClick: () -> Unit
) {


  val configController = get<ConfigController>()
  val cardTypeList = remember {
    configController.getExpandedWeatherCardsList()
  }

  val scrollState = rememberLazyListState()
  // derivedStateOf causes recomposition only when the flag flips, not on every scroll offset. The
  // flag becomes true once the first item has scrolled out of view.
  val listScrolled by remember { derivedStateOf { scrollState.firstVisibleItemIndex > 0 } }

  // This runs during composition, on each recomposition while the flag is true. How often it
  // reports is decided inside CDOViewModel.
  if (listScrolled) cdoViewModel.reportWeatherScrolledEvent()

  // report the card as closed when the screen is destroyed
  OnLifecycleEvent { _, event ->
    when {
      // Any lifecycle event other than ON_DESTROY is ignored.
      event === Lifecycle.Event.ON_DESTROY -> cdoViewModel.onCardClosed(ExpandedCardScreens.EXPANDED_WEATHER_SCREEN)
    }
  }

  Column(
          modifier = Modifier.fillMaxSize().background(colorResource(R.color.cdoExpandedACBGColor)),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.CenterHorizontally) {
        // weather card header
        Header(cdoViewModel = cdoViewModel, heightDp = 0.dp)

        BackNavigationHeader(
          stringResource(id = R.string.cdo_weather_navigation_header),
          onNavigationBarClick
        )

        // weight(1f, fill = false) caps the list at the height left under the headers but lets it
        // shrink to its content.
        LazyColumn(
                modifier = Modifier.fillMaxWidth().wrapContentHeight().weight(1f, fill = false)
                        .background(colorResource(R.color.cdoExpandedACBGColor)),
                state = scrollState, horizontalAlignment = Alignment.CenterHorizontally
        ) {
          // The last index gets the bottom spacer. With a single card, that card is also the last
          // item.
          itemsIndexed(cardTypeList) { index, cardType: ExpandedAftercallCardTypes ->
            ExpandedWeatherCardItem(
              cardType = cardType,
              isLastItem = index == cardTypeList.lastIndex
            )
          }
        }
      }
}

/**
 * One card of the expanded weather screen; the last one leaves room below it. The daily card is a
 * list of its own, so within the screen's list it gets a bounded height.
 */
@Composable
fun ExpandedWeatherCardItem(cardType: ExpandedAftercallCardTypes, isLastItem: Boolean) {
  // Card types not listed here draw nothing, but the last-item spacer below still applies.
  when (cardType) {
    ExpandedAftercallCardTypes.WEATHER_CARD -> WeatherCard()
    ExpandedAftercallCardTypes.HOURLY_WEATHER_CARD -> HourlyWeather()
    ExpandedAftercallCardTypes.DAILY_WEATHER_CARD -> Box(Modifier.heightIn(max = 480.dp)) { DailyWeather() }
    else -> {}
  }
  if (isLastItem) Spacer(modifier = Modifier.height(defaultPadding))
}

/**
 * Bold 14 sp heading in the card text colour. Placement and size come entirely from the caller's
 * modifier.
 */
@Composable
fun SectionHeader(text: String, modifier: Modifier) {
  Text(
    text = text,
    modifier = modifier,
    color = colorResource(id = R.color.cdoWeatherCardTextColor),
    fontSize = 14.sp,
    fontWeight = FontWeight.Bold
  )
}

/**
 * Speed is taken as m/s. Index 0 keeps m/s; every other index converts to mph at 2.23693629 mph
 * per m/s. The value is printed with one decimal in the default locale, with no space before the
 * unit. For example, 5.0 at index 2 gives 11.18, shown as "11.2mph".
 */
fun getWindSpeedString(speed: Double, unitsIdx: Int): String {
  val convertedSpeed = if (unitsIdx == 0) speed else (speed * 2.23693629)
  val units = if (unitsIdx == 0) "m/s" else "mph"
  return String.format("%.1f", convertedSpeed) + units
}

/**
 * Only index 1 switches to Fahrenheit; every other index keeps Celsius. roundToInt rounds half up,
 * so 21.5 at index 0 gives "22°C", 20.0 at index 1 gives 68.0, shown as "68°F", and -0.4 gives
 * "0°C".
 */
fun getWeatherString(temperature: Double, unitsIdx: Int): String {
  val convertedTemperature = if (unitsIdx == 1) ((temperature * 1.8) + 32) else temperature
  val units = if (unitsIdx == 1) "°F" else "°C"
  return convertedTemperature.roundToInt().toString() + units
}

// Weather card sub-item: draws an icon followed by a text label in a horizontal row.
@Composable
fun WeatherCardSubItem(text: String, res: Int) {
    // Row with a 16 dp icon tinted with the weather icon colour, a 4 dp gap, then the label.
    Row(
        Modifier,
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(res),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = colorResource(R.color.cdoWeatherCardIconColor)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = text,
            color = colorResource(R.color.cdoWeatherCardTextColor)
        )
    }
}

// Overflow menu of the weather card, plus helpers that turn coordinates into a
// place name and build the weather icon address.

@Composable
fun WeatherCardDropDownMenu(viewModel: WeatherViewModel, modifier: Modifier, currentSelected: Int?, onSelectionChanged: (Int) -> Unit) {
    // Each menu keeps its own open flag. It is set to true by tapping the overflow icon.
    val expanded = remember {
        mutableStateOf(false)
    }
    // An item's position in this list is the units index passed to the selection action and
    // compared with currentSelected. A null currentSelected leaves every item in normal weight.
    val items = listOf("°C, m/s", "°F, mph", "°C, mph")

    // Clipping the box to a 32 dp rounded shape keeps the icon's click ripple inside a rounded
    // outline.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.cdo_ic_overflow_menu),
            contentDescription = "",
            modifier = Modifier.clickable { expanded.value = true },
            colorFilter = ColorFilter.tint(colorResource(id = R.color.cdoWeatherOverflowMenu))
        )
        // The Material DropdownMenu takes its container shape from shapes.medium, so overriding
        // medium to 16 dp rounds the popup's corners without changing the theme outside this
        // block.
        MaterialTheme(shapes = MaterialTheme.shapes.copy(medium = RoundedCornerShape(16.dp))) { // here you can apply shape for roundedCorners
            // The menu has a fixed 150 × 160 dp size, regardless of how long the three labels are.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = DropDownExpandedDismissAction(expanded),
                modifier = Modifier
                    .size(150.dp, 160.dp)
                    .background(colorResource(id = R.color.cdoWeatherCardDropDownBackgroundColor))
            ) {
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(onClick = DropDownItemSelectAction(viewModel, index, onSelectionChanged, expanded)) {
                        Text(
                            text = item,
                            fontWeight = if (index == currentSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}

/**
 * Asks Geocoder for at most one address at the given coordinates. The call blocks, so the thread
 * is the caller's choice. Either location permission is enough for the longer form. For example, a
 * match gives "Paris, France" when location is on, and "France" without permission or with
 * location off.
 */
fun getLocationString(context: Context, lat: Double, lon: Double): String {
    val geocoder = Geocoder(context, Locale.getDefault())
    try {
        // orEmpty turns a null result into an empty list, so the "-" branch below covers both
        // cases.
        val listOfAddresses = geocoder.getFromLocation(lat, lon, 1).orEmpty()
        if (listOfAddresses.isNotEmpty()) {
            // Locality is only shown when location permission is granted and location is enabled
            return if (context.hasPermission(ACCESS_COARSE_LOCATION) || context.hasPermission(ACCESS_FINE_LOCATION)) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val enabled = LocationManagerCompat.isLocationEnabled(locationManager)
                if (enabled) {
                    (listOfAddresses[0].locality + ", " + listOfAddresses[0].countryName)
                } else {
                    listOfAddresses[0].countryName
                }
            } else {
                listOfAddresses[0].countryName
            }
        } else {
            return "-"
        }

    } catch (exception: Exception) {
        return "-"
    }
}

// The place name of the weather's coordinates, for the full and the mini weather card.
fun Context.loadWeatherLocation(weather: WeatherResponse, locationStr: MutableState<String>) {
    locationStr.value = getLocationString(this, weather.lat, weather.lon)
}

/**
 * Alias used by the mini card's result handler. It behaves exactly like loadWeatherLocation.
 */
fun Context.loadMiniWeatherLocation(weather: WeatherResponse, locationStr: MutableState<String>) =
    loadWeatherLocation(weather, locationStr)

/**
 * Builds the address of a PNG weather icon from an icon code. For example, "10d" ends in
 * "/10d.png".
 */
fun getWeatherIconUrl(iconCode: String): String {
    return "http://openweathermap.org/img/w/$iconCode.png"
}

/**
 * Composable wrapper that draws WeatherCard with its default (no-op) click.
 */
@Composable
fun previewWeatherCard() {
    WeatherCard()
}

// State accessors used by WeatherCard
private fun weatherCardWeather(mWeather: MutableState<WeatherResponse?>): WeatherResponse? =
    mWeather.value

/**
 * Thin get/set wrappers over the full card's state holders. Each write goes through MutableState,
 * so any composable reading that value recomposes.
 */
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
    // Success and Cache both store the response and differ only in the cached flag. No branch ever
    // resets isError or isLoading to false, and NotLoading falls into the empty else.
    when (requestState) {
        is RequestState.Success -> {
            setWeatherCardWeather(mWeather, requestState.data)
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
    // The lookup starts whenever a response is held after the update, including after Loading,
    // Error or NotLoading, so the same coordinates may be geocoded again.
    weatherCardWeather(mWeather)?.let { weatherResponse ->
        coroutineScope.launch {
            // The blocking Geocoder call runs on the IO dispatcher. The coroutine is still tied to
            // the caller's scope, so it is cancelled along with it.
            withContext(Dispatchers.IO) {
                context.loadWeatherLocation(weatherResponse, locationStr)
            }
        }
    }
}

// State accessors used by WeatherCardMini
private fun weatherCardMiniWeather(mWeather: MutableState<WeatherResponse?>): WeatherResponse? =
    mWeather.value

/**
 * Get/set wrappers over WeatherCardMini's state holders, with the same behaviour as the full
 * card's wrappers.
 */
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
    // Same state transitions as onWeatherCardResult: only Success clears the cached flag, and
    // NotLoading changes nothing.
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
    // The place name is resolved off the main thread through the mini alias, for any state as long
    // as a response is held.
    weatherCardMiniWeather(mWeather)?.let { weatherResponse ->
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                context.loadMiniWeatherLocation(weatherResponse, locationStr)
            }
        }
    }
}

/**
 * Returns the loaded composition, or null while the asset is loading or if it failed to load.
 */
private fun weatherCardMiniComposition(composition: LottieCompositionResult): LottieComposition? =
    composition.value

/**
 * Returns the current animation progress as a fraction of the composition.
 */
private fun weatherCardMiniProgress(progress: LottieAnimationState): Float = progress.value

/**
 * Reads the derived flag that is true once the first list item has scrolled out of view.
 */
private fun expandedWeatherCardListScrolled(listScrolled: State<Boolean>): Boolean = listScrolled.value

private fun weatherCardDropDownMenuExpanded(expanded: MutableState<Boolean>): Boolean = expanded.value

/**
 * Opens or closes the overflow menu through its shared MutableState.
 */
private fun setWeatherCardDropDownMenuExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
