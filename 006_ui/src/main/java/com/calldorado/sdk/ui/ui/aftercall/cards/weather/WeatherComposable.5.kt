package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.BackNavigationHeader
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercallCardTypes
import com.calldorado.sdk.ui.ui.aftercall.ExpandedCardScreens
import com.calldorado.sdk.ui.ui.aftercall.Header
import com.calldorado.sdk.ui.ui.aftercall.composables.OnLifecycleEvent
import kotlin.math.roundToInt
import org.koin.androidx.compose.get

@Composable
fun ExpandedWeatherCard(
  cdoViewModel: CDOViewModel,
  onNavigationBarClick: () -> Unit
) {


  val configController = get<ConfigController>()
  // The list is read once, so later config changes don't reach this screen.
  val cardTypeList = remember {
    configController.getExpandedWeatherCardsList()
  }

  val scrollState = rememberLazyListState()
  val listScrolled by remember { derivedStateOf { scrollState.firstVisibleItemIndex > 0 } }

  // listScrolled flips only when the first visible index crosses 0, so scroll offsets alone don't
  // recompose. The report runs on every recomposition while it stays true.
  if (listScrolled) cdoViewModel.reportWeatherScrolledEvent()

  // report the card as closed when the screen is destroyed
  OnLifecycleEvent { _, event ->
    when {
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

        // weight with fill = false lets the list shrink to its content but never overflow below
        // the headers.
        LazyColumn(
                modifier = Modifier.fillMaxWidth().wrapContentHeight().weight(1f, fill = false)
                        .background(colorResource(R.color.cdoExpandedACBGColor)),
                state = scrollState, horizontalAlignment = Alignment.CenterHorizontally
        ) {
          itemsIndexed(cardTypeList) { index, cardType: ExpandedAftercallCardTypes ->
            ExpandedWeatherCardItem(
              cardType = cardType,
              isLastItem = index == cardTypeList.lastIndex
            )
          }
        }
      }
}

fun getWindSpeedString(speed: Double, unitsIdx: Int): String {
  // One m/s is 2.23693629 mph, so 10 m/s shows as 22.4mph.
  val unitseconv = if (unitsIdx == 0) speed else (speed * 2.23693629)
  val units = if (unitsIdx == 0) "m/s" else "mph"
  // The format uses the default locale, so the decimal separator may be a comma. No space goes
  // before the unit.
  return String.format("%.1f", unitseconv) + units
}

fun getWeatherString(weather: Double, unitsIdx: Int): String {
  // Only index 1 gives Fahrenheit, while wind speed uses mph for any nonzero index. Example: 20 °C
  // gives 68 °F.
  val unitstemp = if (unitsIdx == 1) ((weather * 1.8) + 32) else weather
  val units = if (unitsIdx == 1) "°F" else "°C"
  // roundToInt rounds halves up and throws on NaN.
  return unitstemp.roundToInt().toString() + units
}
