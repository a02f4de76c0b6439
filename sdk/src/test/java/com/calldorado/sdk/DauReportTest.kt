/*
 * Checks the daily cdo_client_info report. The run scheduled by startSdk sends the first report.
 * Then two aftercall toggles are switched off, two permissions are granted and the aftercall-shown
 * flag is set. A second run, enqueued by hand, must report the matching settings and permissions
 * strings, count the user as active and clear the flag.
 */
package com.calldorado.sdk

import android.Manifest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.calldorado.sdk.Calldorado.SettingsToggle
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.thirdparties.DAUReportWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DauReportTest {

    @Test
    fun dailyReportFollowsSettingsPermissionsAndAftercallShown() {
        val backend = startSdk()
        // startCalldorado scheduled the report, and WorkManager runs it at once.
        waitFor { backend.stats("cdo_client_info").isNotEmpty() }

        Calldorado.setSettings(mapOf(SettingsToggle.COMPLETED_CALL to false, SettingsToggle.UNKNOWN_CALL to false))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_COARSE_LOCATION)
        val preferences = GlobalContext.get().get<PreferencesManager>()
        // With isACShownToday set, the report says count_as_active_user is true and the worker
        // resets the flag. The last assertion reads it with a default of true, so a missing value
        // would also fail.
        preferences.saveValue("isACShownToday", true)
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequestBuilder<DAUReportWorker>().build())
        // Waiting for exactly two entries ties the report read below to this hand-enqueued run,
        // not to the scheduled one.
        waitFor { backend.stats("cdo_client_info").size == 2 }

        // Only the newest report's extras are checked. The expected strings are the encodings for
        // exactly these two switched-off toggles and these two granted permissions.
        val report = backend.stats("cdo_client_info").last().getAsJsonObject("extras")
        assertEquals("1010", report.get("settings_status").asString)
        assertEquals("100100", report.get("permissions_status").asString)
        assertEquals("true", report.get("count_as_active_user").asString)
        assertFalse(preferences.getValue("isACShownToday", true))
        backend.close()
    }
}
