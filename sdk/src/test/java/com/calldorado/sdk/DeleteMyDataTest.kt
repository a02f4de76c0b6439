/*
 * Checks the delete-my-data flow in settings. The host's receiver for CDO_DELETE_MY_DATA_INTENT
 * answers by calling deleteAppData, and the dialog then shows success. With no receiver, the
 * dialog shows an error once ten seconds pass. confirmDelete walks through the dialog. The second
 * run freezes the Compose clock so it can see the repository's dialog state still LOADING at 9000
 * ms and the error after 10100 ms.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.ContextCompat
import com.calldorado.sdk.ui.repository.RepositoryImpl
import com.calldorado.sdk.ui.ui.settings.DeleteMyDataDialogState
import com.calldorado.sdk.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeleteMyDataTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opens the dialog from its settings row and checks its text and Cancel button. It then runs
     * afterConfirm and presses the dialog's own Delete my data button. afterConfirm runs before
     * that press, so a caller can stop the clock before the wait for the host begins.
     */
    private fun confirmDelete(afterConfirm: () -> Unit = {}) {
        compose.onNodeWithText("Delete my data").performClick()
        compose.onNodeWithText("All data this app has stored about you will be deleted. Do you want to continue?")
            .assertIsDisplayed()
        compose.onNodeWithText("Cancel").assertIsDisplayed()
        afterConfirm()
        // The label appears twice, on the settings row and on the dialog button. Matching only
        // clickable nodes and taking the last one picks the button added with the dialog.
        compose.onAllNodes(hasText("Delete my data") and hasClickAction()).onLast().performClick()
    }

    @Test
    fun theHostAnswersTheRequestOrItFailsAfterTenSeconds() {
        startSdk()
        // The host deletes its data when asked, and tells the SDK.
        val host = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = Calldorado.deleteAppData()
        }
        // The receiver is registered on the application context, so it outlives the settings
        // activity until it is unregistered below.
        ContextCompat.registerReceiver(app, host, IntentFilter(Constants.CDO_DELETE_MY_DATA_INTENT), ContextCompat.RECEIVER_NOT_EXPORTED)
        showSettings().use {
            confirmDelete()
            compose.onNodeWithText("Your data has been deleted.").assertIsDisplayed()
        }

        // With the receiver gone, nothing calls deleteAppData, so the SDK's wait can only end by
        // timing out.
        app.unregisterReceiver(host)
        showSettings().use {
            // Autoadvance is switched off before the confirm press, so the timeout runs on a clock
            // that moves only through advanceTimeBy.
            confirmDelete { compose.mainClock.autoAdvance = false }
            compose.mainClock.advanceTimeBy(9_000)
            compose.waitForIdle()
            // 9000 ms is still under ten seconds, so the state is LOADING. Another 1100 ms brings
            // the total to 10100 ms, past the limit. Switching autoadvance back on lets the error
            // text settle before it is checked.
            assertEquals(DeleteMyDataDialogState.LOADING, GlobalContext.get().get<RepositoryImpl>().deleteMyDataDialogState.value)
            compose.mainClock.advanceTimeBy(1_100)
            compose.mainClock.autoAdvance = true
            compose.onNodeWithText("Your data could not be deleted. Please try again later.").assertIsDisplayed()
        }
    }
}
