/*
 * Checks that InsightCore runs only while the conditions are accepted and data sell is allowed.
 * Each flag is toggled through the SDK's public calls, and the stored value is read through the
 * Koin-held PreferencesManager.
 */
package com.calldorado.sdk

import com.calldorado.sdk.preferences.PreferencesManager
import com.qualityinfo.InsightCore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    @Test
    fun partnersRunOnlyWithConditionsAcceptedAndDataSellAllowed() {
        startSdk()
        val preferences = GlobalContext.get().get<PreferencesManager>()
        // Before the conditions are accepted no partner starts, not even once the config is in.
        assertFalse(InsightCore.isInitialized())

        Calldorado.acceptConditions(app, true)
        assertTrue(preferences.getValue("pref_optin_acceptance", false))
        assertTrue(InsightCore.isInitialized())

        Calldorado.enableDataSell(app, false)
        assertFalse(preferences.getValue("pref_CCPA", true))
        assertFalse(InsightCore.isInitialized())
        // Accepting the conditions again does not restart InsightCore while data sell is off; the
        // data-sell flag alone is enough to hold it back.
        Calldorado.acceptConditions(app, true)
        assertFalse(InsightCore.isInitialized())

        // With the conditions already accepted, allowing data sell starts InsightCore again
        // without another acceptConditions call.
        Calldorado.enableDataSell(app, true)
        assertTrue(InsightCore.isInitialized())
    }
}
