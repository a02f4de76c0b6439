/*
 * Checks that the settings screen shows and changes the same toggles as setSettings and
 * getSettings. It also checks that the fixed rows show the version, the client key and a link to
 * the EULA. Two toggles set to false in code show as off switches. Clicking Completed call on
 * screen turns that toggle off in getSettings.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.content.Intent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calldorado.sdk.Calldorado.SettingsToggle
import com.calldorado.sdk.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theScreensSwitchesAreTheSettings() {
        startSdk()
        // Toggles not in the map keep their value, true until first set.
        Calldorado.setSettings(mapOf(SettingsToggle.MISSED_CALL to false, SettingsToggle.LOCATION_ENABLED to false))
        // A null map leaves every toggle as it was, as the assertion below shows.
        Calldorado.setSettings(null)
        assertEquals(
            SettingsToggle.values().associateWith { it != SettingsToggle.MISSED_CALL && it != SettingsToggle.LOCATION_ENABLED },
            Calldorado.getSettings()
        )

        showSettings().use {
            compose.onNodeWithText("Missed call").assertIsOff()
            compose.onNodeWithText("Use location").assertIsOff()
            // The click is written through at once: getSettings reads false straight after it,
            // with no wait.
            compose.onNodeWithText("Completed call").assertIsOn().performClick()
            assertEquals(false, Calldorado.getSettings()[SettingsToggle.COMPLETED_CALL])

            compose.onNodeWithText("Version 7.0.12.1062").assertIsDisplayed()
            compose.onNodeWithText(CalldoradoApplication.doraClientKey).assertIsDisplayed()
            // Terms of use starts an ACTION_VIEW intent for Constants.CDO_EULA_URL. Robolectric
            // records it as the next started activity instead of opening it.
            compose.onNodeWithText("Terms of use").performClick()
            val eula = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, eula.action)
            assertEquals(Constants.CDO_EULA_URL, eula.dataString)
            // Not a CCPA user: no CCPA rows.
            compose.onNodeWithText("Do not sell my personal information").assertDoesNotExist()
        }
    }
}
