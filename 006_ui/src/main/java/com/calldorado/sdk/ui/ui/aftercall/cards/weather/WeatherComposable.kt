package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.Dp

private const val TAG = "WeatherCard"

/**
 * Module-wide padding of 20 dp, equivalent to 20.dp.
 */
internal val defaultPadding = Dp(20f)
