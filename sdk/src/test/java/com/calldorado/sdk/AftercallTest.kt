/*
 * Robolectric UI test of the light aftercall. It grants call-log access, adds a call, starts the
 * SDK and shows the aftercall. It then checks the caller's name, initials, ad text and loaded
 * weather card, and that tapping Call fires the right dial intent. Next it opens and leaves the
 * expanded weather screen, and after the scenario closes it checks that the shown-today flag was
 * saved.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.Manifest
import android.content.Intent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calldorado.sdk.preferences.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The h1200dp qualifier makes the screen tall, so the lower cards lie inside the window, which
 * assertIsDisplayed requires.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AftercallTest {
    /**
     * An empty compose rule starts no activity itself; it works with the one the test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun lightAftercallShowsTheLatestCallAnAdAndTheWeather() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        addCall("+45 12 34 56 78", "Ann Lee")
        startSdk()
        Calldorado.showAftercall(app)
        launchStarted().use { scenario ->
            compose.onNodeWithText("Ann Lee").assertIsDisplayed()
            compose.onNodeWithText("A.L").assertIsDisplayed()
            assertTrue("Ad: light_aftercall" in scenario.viewTexts())
            // Waits up to 10 s for every Loading… node to disappear, so the weather card has its
            // content before it is checked.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Loading…").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Feels like", substring = true).assertIsDisplayed()

            compose.onNodeWithText("Call").performClick()
            // nextStartedActivity takes the next intent recorded by the shadow application, which
            // here is the one the Call tap fired.
            val dial = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:+45 12 34 56 78", dial.dataString)

            // The weather card opens the expanded weather screen; its back row returns.
            compose.onNodeWithText("Feels like", substring = true).performClick()
            compose.onNodeWithText("← Weather").assertIsDisplayed()
            compose.onAllNodesWithText("Current weather").assertCountEquals(2)
            compose.onNodeWithText("← Weather").performClick()
            compose.onNodeWithText("Ann Lee").assertIsDisplayed()
        }
        // Runs after the scenario has closed and reads the flag through the PreferencesManager
        // held in Koin's global context.
        assertTrue(GlobalContext.get().get<PreferencesManager>().getValue("isACShownToday", false))
    }
}
