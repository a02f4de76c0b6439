/*
 * Checks that the light aftercall shows no ad card while the cdo_ads noads flag is true or the
 * user is premium. With noads true there is no ad. After a config update sets noads to false,
 * there is one light_aftercall ad. After updatePremiumUsers marks the user premium, there is none
 * again.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.calldorado.sdk.ui.ui.ConfigController
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Shows an aftercall, launches it and returns the texts of its ad views. Asserting the Call
     * text first makes sure the screen is composed before the views are read.
     */
    private fun aftercallAds(): List<String> {
        Calldorado.showAftercall(app)
        return launchStarted().use { scenario ->
            compose.onNodeWithText("Call").assertIsDisplayed()
            scenario.viewTexts().filter { it.startsWith("Ad: ") }
        }
    }

    @Test
    fun premiumUsersAndTheNoadsConfigGetNoAdCards() {
        val backend = startSdk("""{"cdo_ads": {"noads": true}}""")
        assertEquals(emptyList<String>(), aftercallAds())
        backend.config = JsonParser.parseString("""{"cdo_ads": {"noads": false}}""").asJsonObject
        Calldorado.updateConfig()
        // The flag is read with a default of true, so the loop ends only once the fetched false is
        // stored, before the next aftercall is built.
        waitFor { !CalldoradoApplication.getDoraConfig("cdo_ads", "noads", true) }
        assertEquals(listOf("Ad: light_aftercall"), aftercallAds())

        Calldorado.updatePremiumUsers()
        assertTrue(GlobalContext.get().get<ConfigController>().isUserPremium)
        assertEquals(emptyList<String>(), aftercallAds())
        backend.close()
    }
}
