/*
 * Checks the weather cards on the aftercall. The first aftercall fetches once and shows Celsius.
 * Switching units on the expanded screen turns every card to Fahrenheit and mph. A second
 * aftercall within the fetch interval keeps the units and makes no request. With the interval set
 * to 0 and the cached description rewritten, a slow request shows the cached weather first and
 * then the fresh weather in its place. The request counter runs across the whole test, so each
 * expected count includes the requests made before it.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.standin.StandInWeather
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WeatherTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Finds nodes whose text contains part. It searches the unmerged tree, so texts inside merged
     * cards are counted one by one.
     */
    private fun texts(part: String) =
        compose.onAllNodesWithText(part, substring = true, useUnmergedTree = true).fetchSemanticsNodes()

    /**
     * Waits until no Loading… text is left, that is, until the cards have their weather data.
     */
    private fun showWeather() {
        compose.waitUntil(10_000) { texts("Loading…").isEmpty() }
    }

    @Test
    fun weatherCardsShowTheWeatherInTheChosenUnits() {
        // The fetch interval starts large enough that the second aftercall makes no request; later
        // it is set to 0 so that every aftercall fetches.
        val backend = startSdk("""{"cdo_weather": {"weather_fetch_interval": 3600000}}""")
        Calldorado.showAftercall(app)
        launchStarted().use {
            showWeather()
            assertEquals(1, StandInWeather.requests.get())
            assertTrue(texts("°C").isNotEmpty())
            compose.onNodeWithText("Feels like", substring = true).performClick()

            // The expanded screen: the weather card, the hourly and the daily cards, from the cache.
            showWeather()
            assertEquals(2, compose.onAllNodesWithText("Current weather").fetchSemanticsNodes().size)
            // The clickable node with an empty content description brings up the "°F, mph" option
            // that is clicked next.
            compose.onNode(hasClickAction() and hasContentDescription(""), useUnmergedTree = true).performClick()
            compose.onNodeWithText("°F, mph").performClick()
            compose.waitForIdle()
            // Every card: the weather card's wind, the hourly temperatures and the daily day/night pairs.
            assertEquals(emptyList<Any>(), texts("°C"))
            assertTrue(texts("mph").isNotEmpty() && texts("°F/").isNotEmpty())
        }
        // The next aftercall keeps the units and, within the fetch interval, makes no request.
        Calldorado.showAftercall(app)
        launchStarted().use {
            showWeather()
            assertTrue(texts("°F").isNotEmpty())
            assertEquals(1, StandInWeather.requests.get())
        }
        backend.config = JsonParser.parseString("""{"cdo_weather": {"weather_fetch_interval": 0}}""").asJsonObject
        Calldorado.updateConfig()
        waitFor { CalldoradoApplication.getDoraConfig("cdo_weather", "weather_fetch_interval", 1L) == 0L }
        // Over a slow network the cached weather shows first, then the fresh one in its place.
        val prefs = PreferencesManager(app)
        // Every description field in the cached JSON is rewritten to "yesterday", so the cached
        // weather can be told apart on screen, where it reads as Yesterday.
        prefs.saveValue("cached_weather", prefs.getValue("cached_weather", "")
            .replace(Regex("\"description\":\"[^\"]*\""), "\"description\":\"yesterday\""))
        // A 2000 ms delay on the weather answer keeps the cached data on screen long enough to be
        // seen before the fresh data replaces it.
        StandInWeather.delayMillis = 2_000
        Calldorado.showAftercall(app)
        launchStarted().use {
            compose.onNodeWithText("Feels like", substring = true).performClick()
            // More than one Yesterday text means the cards show the cached data; when none is
            // left, the fresh answer has replaced it.
            compose.waitUntil(10_000) { texts("Yesterday").size > 1 }
            compose.waitUntil(10_000) { texts("Yesterday").isEmpty() }
            // The counter was still 1 after the aftercall within the interval; with the interval
            // at 0 it has reached 3 by the time the fresh weather shows.
            assertEquals(3, StandInWeather.requests.get())
        }
        backend.close()
    }
}
