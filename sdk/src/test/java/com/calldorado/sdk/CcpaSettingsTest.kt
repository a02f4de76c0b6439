/*
 * Drives the settings screen as a US user to check the CCPA rows. With the SDK started and the
 * conditions accepted, the data-sell opt-out must set pref_CCPA to false and stop InsightCore. The
 * location-limit row must offer to allow location while fine location is not granted, and must
 * open the system location settings once it is granted. Each showSettings call launches a new
 * settings activity that use closes, so the second one sees the permission granted between them.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calldorado.sdk.preferences.PreferencesManager
import com.qualityinfo.InsightCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 2000dp-tall screen lays every settings row out inside the window, so assertIsDisplayed and
 * the clicks find the lower rows too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CcpaSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aCcpaUserCanOptOutAndLimitLocation() {
        // The US SIM country is set before startSdk, so the SDK treats the user as a CCPA user;
        // SettingsTest, which sets no country, finds no CCPA rows.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("us")
        startSdk()
        // Accepting the conditions while data sell is still allowed starts InsightCore, so the
        // opt-out below has something to stop.
        Calldorado.acceptConditions(app, true)
        assertTrue(InsightCore.isInitialized())

        showSettings().use {
            compose.onNodeWithText("Do not sell my personal information").performClick()
            compose.onNodeWithText("OK").performClick()
            // pref_CCPA is read with a default of true, so this passes only if the opt-out
            // actually stored false.
            assertFalse(GlobalContext.get().get<PreferencesManager>().getValue("pref_CCPA", true))
            assertFalse(InsightCore.isInitialized())

            // Without location granted, the limit dialog offers to allow it.
            compose.onNodeWithText("Limit the use of my location").performClick()
            compose.onNodeWithText("Allow the use of my location").assertIsDisplayed()
            compose.onNodeWithText("Cancel").performClick()
        }
        // With the permission granted, the limit row offers Disable, and Disable hands the user to
        // the system location settings, read back as the next started activity's action.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        showSettings().use {
            compose.onNodeWithText("Limit the use of my location").performClick()
            compose.onNodeWithText("Disable").performClick()
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        }
    }
}
