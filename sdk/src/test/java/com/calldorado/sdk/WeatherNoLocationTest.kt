@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.telephony.TelephonyManager
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calldorado.standin.StandInWeather
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A locale with no country, no SIM and no location permission: nowhere to ask the weather for.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-h2000dp")
class WeatherNoLocationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun showWeatherError() {
        Calldorado.showAftercall(app)
        launchStarted().use {
            compose.onNodeWithText("Loading…").assertIsDisplayed().performClick()
            compose.onNodeWithText("← Weather").assertIsDisplayed()
            // The hourly and daily cards are not drawn.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Current weather").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun withNoLocationOrNoNetworkTheCardsTakeTheirErrorPath() {
        val backend = startSdk()
        showWeatherError()
        assertEquals(0, StandInWeather.requests.get())

        // The SIM's country gives a place, but the weather request finds no server.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("dk")
        backend.close()
        showWeatherError()
    }
}
