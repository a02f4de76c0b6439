/*
 * Checks startCalldorado. Before it runs, the SDK reports itself not initialized. The first call,
 * made inside startSdk, returns true, and a second call returns false. A new install sends
 * cdo_first_sdk_call exactly once, and the unique cdo_dau_report work is scheduled.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.work.WorkManager
import com.calldorado.sdk.util.sendFirstSdkCallIfNeeded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartCalldoradoTest {

    @Test
    fun firstCallSetsEverythingUpAndLaterCallsReturnFalse() {
        assertFalse(Calldorado.isCalldoradoInitialized())
        val backend = startSdk()
        assertTrue(Calldorado.isCalldoradoInitialized())
        assertFalse(Calldorado.startCalldorado(app))

        // A new install sends the first-call stat, once.
        waitFor { backend.stats("cdo_first_sdk_call").isNotEmpty() }
        // Calling sendFirstSdkCallIfNeeded again by hand, with its Koin-held argument, must not
        // send a second stat. The pause gives a second stat time to arrive if one were sent.
        sendFirstSdkCallIfNeeded(GlobalContext.get().get())
        Thread.sleep(200)
        assertEquals(1, backend.stats("cdo_first_sdk_call").size)

        // The daily DAU report is scheduled.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("cdo_dau_report").get().size)
        backend.close()
    }
}
