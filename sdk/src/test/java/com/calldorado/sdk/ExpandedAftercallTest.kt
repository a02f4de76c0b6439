/*
 * Checks the expanded aftercall against a config listing four cards: three ad cards and one
 * weather card. The config also asks for a permanent overlay on ad click and sets a limit of one
 * ad click. One ad zone is marked as having no fill, so two ad cards and the weather card remain.
 * Clicking an ad must send the overlay stat, and because that click reaches the limit, the next
 * aftercall must show no ad card.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.view.View
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.calldorado.ads.adsapi.AdsAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ExpandedAftercallTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun expandedAftercallShowsEachConfiguredCard() {
        val backend = startSdk(
            """{"cdo_aftercall": {"aftercall_type": "ONLY_EXPANDED", "aftercall_cards": "AD_CARD,WEATHER_CARD,AD_CARD,AD_CARD",
                "ad_click_behaviour": "PERMANENT_OVERLAY"}, "cdo_ads": {"ad_click_limit": 1}}"""
        )
        // The three AD_CARDs map to expanded_aftercall, expanded_aftercall_2 and
        // expanded_aftercall_3. Leaving the last one without fill makes the expected list just the
        // first two.
        AdsAPI.zonesWithoutFill += "expanded_aftercall_3"
        Calldorado.showAftercall(app)
        launchStarted().use { scenario ->
            // Ad cards take the zones AdController numbered; the one that gets no ad is removed.
            val ads = scenario.viewTexts().filter { it.startsWith("Ad: ") }
            assertEquals(listOf("Ad: expanded_aftercall", "Ad: expanded_aftercall_2"), ads)
            compose.onNodeWithText("Feels like", substring = true).assertIsDisplayed()

            // A click on an ad covers it with the overlay, as the config says.
            scenario.onActivity { (scenario.textViews().first { it.text == "Ad: expanded_aftercall" }.parent as View).performClick() }
            waitFor { backend.stats("ad_limit_overlay_show").isNotEmpty() }
        }
        // That click reached the click limit: the next aftercall shows no ad.
        Calldorado.showAftercall(app)
        launchStarted().use { scenario ->
            assertTrue(scenario.viewTexts().none { it.startsWith("Ad: ") })
        }
        backend.close()
    }
}
