/*
 * Builds the two aftercall pages. Both go through AftercallColumn, which puts the caller header
 * above a vertically scrolling column of cards on the expanded background colour. LightAftercall
 * places one light-zone ad card and the mini weather card. ExpandedAftercall walks the configured
 * card list and keeps a remembered list of indices whose ad cards asked to be removed, skipping
 * those indices on the next recomposition.
 */
package com.calldorado.sdk.ui.ui.aftercall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.cards.ads.AdsCard
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.WeatherCardMini
import com.calldorado.sdk.ui.util.Utils
import com.calldorado.sdk.util.Constants
import org.koin.androidx.compose.get

/**
 * The light aftercall: the header, one ad card and the mini weather card.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)
@Composable
fun LightAftercall(cdoViewModel: CDOViewModel, onWeatherClick: () -> Unit) {
    AftercallColumn(cdoViewModel) {
        AdsCard(zone = Constants.ZONE_LIGHT_AFTERCALL)
        WeatherCardMini(onClick = onWeatherClick)
    }
}

/**
 * The expanded aftercall: the header, then one card per entry of the configured cards list. An ad
 * card that destroys itself is removed; the others keep the zones AdController gave them.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)
@Composable
fun ExpandedAftercall(cdoViewModel: CDOViewModel, onWeatherClick: () -> Unit) {
    val configController = get<ConfigController>()
    // Read once for this screen, so a config change while it is shown does not add or reorder
    // cards.
    val cardTypes = remember { configController.aftercallCardsList }
    // Holds list positions, not card types, so two ad cards are removed separately; adding an
    // index recomposes the column.
    val removedCards = remember { mutableStateListOf<Int>() }
    AftercallColumn(cdoViewModel) {
        cardTypes.forEachIndexed { index, cardType ->
            if (index in removedCards) return@forEachIndexed
            when (cardType) {
                // AdsCard may call selfDestruct on every recomposition while it fails, so the
                // membership check stores each index only once.
                ExpandedAftercallCardTypes.AD_CARD -> AdsCard(
                    isExpandedAftercall = true,
                    zone = Utils.getZoneNameForCard(cardTypes, index, Constants.ZONE_EXPANDED_AFTERCALL),
                    selfDestruct = { if (index !in removedCards) removedCards.add(index) }
                )
                // HOURLY_WEATHER_CARD and DAILY_WEATHER_CARD fall into the empty branch and draw
                // nothing here.
                ExpandedAftercallCardTypes.WEATHER_CARD -> WeatherCardMini(onClick = onWeatherClick)
                else -> {}
            }
        }
    }
}

// The aftercall's scrolling page: the header, then the cards.
@Composable
private fun AftercallColumn(cdoViewModel: CDOViewModel, cards: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.cdoExpandedACBGColor))
            .verticalScroll(rememberScrollState())
    ) {
        // The height is a minimum, so a taller header still fits.
        Header(cdoViewModel = cdoViewModel, heightDp = 96.dp)
        cards()
    }
}
