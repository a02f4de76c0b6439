/*
 * A WorkManager worker that builds one stats report and sends it under "cdo_client_info", along
 * with a Firebase active-users stat and an active-time event. doWork calls the private helpers in
 * turn. Each helper builds its own map and swallows its own exceptions, returning an empty map or
 * a blank status, so a failure in one part still lets the rest of the report go out.
 * PreferencesManager and ConfigController come from Koin. The "isACShownToday" preference is read
 * into the report and cleared only after the stats calls return. Finally the worker starts the
 * Umlaut partner if InsightCore is not initialized and the partner is allowed to run.
 */
package com.calldorado.sdk.thirdparties

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.util.hasOverlayPermission
import com.calldorado.sdk.util.hasPermission
import com.qualityinfo.InsightCore
import org.koin.core.component.inject

class DAUReportWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams), SdkKoinComponent {
    private val preferences: PreferencesManager by inject()
    private val configController: ConfigController by inject()

    /**
     * The helper maps use distinct keys, so the putAll order does not matter.
     * "count_as_active_user" is added last as "true" or "false".
     */
    override fun doWork(): Result {
        try {
            val paramsMap = HashMap<String, String>()
            val dauParameters = getDauMap()
            val versionParameters = getVersionParameters()
            val settingsParameters = getSettingsParameters()
            val permissionParameters = getPermissionParameters()
            val isACShownToday = getIsACShownToday()
            paramsMap.putAll(dauParameters)
            paramsMap.putAll(versionParameters)
            paramsMap.putAll(settingsParameters)
            paramsMap.putAll(permissionParameters)
            paramsMap["count_as_active_user"] = isACShownToday.toString()
            CLog.d("DAUReportWorker", "sendDAUEvents $paramsMap")
            CalldoradoApplication.sendStat(
                "cdo_client_info",
                "CDO_STAT_V7_DATA",
                paramsMap
            )
            CalldoradoApplication.sendFirebaseStatIfPossible(
                "active_users_cdo",
                "active_users_reported_once_a_day"
            )
            // The flag is cleared only after the stats calls have run. If any earlier step throws,
            // control jumps to the catch and the flag stays true, so the next run reports the user
            // as active again.
            resetIsAcShownToday()
            restartUmlautIfNeeded()
            CalldoradoApplication.sendFirebaseEventCdoActiveTime()
        } catch (e: Exception) {
            // This catch covers every step in the try block, including the reset and the Umlaut
            // restart, and reports the exception message as an error stat.
            CalldoradoApplication.sendStat(
                "catched_error",
                "CDO_STAT_V7_ERROR",
                hashMapOf("message" to "doWork.CoroutineScope.launch " + "Exception " + e.message)
            )
        }
        // The worker returns success even after an exception, so WorkManager never schedules a
        // retry for a failed report.
        return Result.success()
    }

    private fun restartUmlautIfNeeded() {
        // Nothing happens while InsightCore is already initialized. Otherwise Umlaut is started
        // only when ThirdParties allows it, and the "daily_init_data_partner_p3_failed" stat is
        // sent right after that start call.
        if(!InsightCore.isInitialized()) {
            val thirdParties = ThirdParties()
            if (thirdParties.shouldRunThirdParty(ThirdParties.ThirdPartyType.UMLAUT)) {
                thirdParties.startUmlaut(CalldoradoApplication.context)
                CalldoradoApplication.sendStat(
                    "daily_init_data_partner_p3_failed",
                    "CDO_STAT_V7_DATA"
                )
            }
        }
    }

    private fun getDauMap(): HashMap<String, String> {
        try {
            // All six flags stay false for a partner that is not initialized. For an initialized
            // partner, enabled and consent are set to true, and location reflects only the coarse
            // location permission.
            var dauTuEnabled = false
            var dauTuLocation = false
            var dauTuConsent = false
            var dauP3Enabled = false
            var dauP3Location = false
            var dauP3Consent = false
            val tutela = Tutela()
            if (tutela.isInitialized(applicationContext)) {
                dauTuEnabled = true
                dauTuConsent = true
                dauTuLocation = hasPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
            val umlaut = Umlaut()
            if (umlaut.isInitialized(applicationContext)) {
                dauP3Enabled = true
                dauP3Consent = true
                dauP3Location = hasPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
            // The two partner version values are fixed literals and are not read from the
            // libraries at runtime.
            return hashMapOf(
                "daily_init_data_partner_tu" to dauTuEnabled.toString(),
                "dau_tu_location" to dauTuLocation.toString(),
                "dau_tu_consent" to dauTuConsent.toString(),
                "tu_version" to "11.1.11",
                "daily_init_data_partner_p3" to dauP3Enabled.toString(),
                "dau_p3_location" to dauP3Location.toString(),
                "dau_p3_consent" to dauP3Consent.toString(),
                "p3_version" to "20220729103025"
            )
        } catch (exception: Exception) {
            // On an exception, only a debug log is written and an empty map is returned, so every
            // partner key is missing from the report.
            CLog.d(Tutela.TAG, "getDauMap Exception " + exception.message)
        }
        return HashMap()
    }

    private fun getVersionParameters(): HashMap<String, String> {
        return try {
            // The library versions are one fixed string. Nothing inside the try can throw, so the
            // empty-map fallback is not reached in practice.
            hashMapOf("lib_versions" to "dfp_version:21.1.0; fan_version:6.11.0; mopub_version:n/a; applovin_version:11.4.4; applovin_facebook_adapter_version:6.11.0.5; applovin_google_ad_manager_adapter_version:21.1.0.3; applovin_admob_adapter_version:21.1.0.2")
        } catch (e: Exception) {
            HashMap()
        }
    }

    private fun getSettingsParameters(): HashMap<String, String> {
        try {
            val isSettingsMissedCall =
                configController.isMissedCallSettingsOn()
            val isSettingsCompleteCall =
                configController.isCompletedCallSettingsOn()
            val isSettingsNoAnswerCall =
                configController.isNoAnswerCallSettingsOn()
            val isSettingsUnknownCall =
                configController.isUnknownCallerSettingsOn()
            // This builds a four-character 0/1 string in the order missed, completed, no answer,
            // unknown caller. For example, if only the missed-call setting is on, the result is
            // "1000".
            val settingsStatus =
                (getStringValue(isSettingsMissedCall)
                        + getStringValue(isSettingsCompleteCall)
                        + getStringValue(isSettingsNoAnswerCall)
                        + getStringValue(isSettingsUnknownCall))
            return hashMapOf("settings_status" to settingsStatus)
        } catch (e: Exception) {
            CalldoradoApplication.sendStat(
                "catched_error",
                "CDO_STAT_V7_ERROR",
                hashMapOf("message" to "getSettingsParameters " + "Exception " + e.message)
            )
        }
        // Reached only after an exception. The key is still present, but its value is an empty
        // string.
        return hashMapOf("settings_status" to "")
    }

    private fun getPermissionParameters(): HashMap<String, String> {
        try {
            val isCallLogGranted = ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CALL_LOG
            ) == PackageManager.PERMISSION_GRANTED
            val isReadPhoneStateGranted = ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
            val isFineLocationGranted = ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val isCoarseLocationGranted = ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val isReadContactsGranted = ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
            val canDrawOverlay = hasOverlayPermission(applicationContext)
            // This builds six characters in the order call log, phone state, fine location, coarse
            // location, contacts, overlay. For example, if every permission except overlay is
            // granted, the result is "111110".
            val permissionsStatus =
                (getStringValue(isCallLogGranted)
                        + getStringValue(isReadPhoneStateGranted)
                        + getStringValue(isFineLocationGranted)
                        + getStringValue(isCoarseLocationGranted)
                        + getStringValue(isReadContactsGranted)
                        + getStringValue(canDrawOverlay))
            return hashMapOf("permissions_status" to permissionsStatus)
        } catch (e: Exception) {
            CalldoradoApplication.sendStat(
                "catched_error",
                "CDO_STAT_V7_ERROR",
                hashMapOf("message" to "getPermissionParameters " + "Exception " + e.message)
            )
        }
        // Reached only after an exception, which is also reported as an error stat. The value is
        // then an empty string.
        return hashMapOf("permissions_status" to "")
    }

    /**
     * Gets the stored isACShownToday flag
     * @return true if the flag is set, false otherwise (default false).
     */
    private fun getIsACShownToday(): Boolean {
        // The value is read before the reset in doWork, so the report reflects whatever was stored
        // since the last successful run.
        return preferences.getValue("isACShownToday", false)
    }

    private fun resetIsAcShownToday() {
        preferences.saveValue("isACShownToday", false)
    }

    /**
     * Gets a string value ("1" for true / "0" for false), depending on the boolean value
     * @param value      the boolean value to be converted
     * @return           the corresponding string value
     */
    private fun getStringValue(value: Boolean): String {
        return try {
            // The try/catch cannot trigger for a plain Boolean, so the result is always "1" or
            // "0".
            if (value) "1" else "0"
        } catch (e: Exception) {
            "0"
        }
    }
}
