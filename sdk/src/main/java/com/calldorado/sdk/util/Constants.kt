/*
 * Holds compile-time constants shared by the SDK: intent action names, database table names and
 * version, web addresses, Android permission and broadcast names, and zone identifiers.
 */
package com.calldorado.sdk.util

import android.Manifest
import android.telephony.TelephonyManager

object Constants {
    const val CDO_DELETE_MY_DATA_INTENT = "CDO_SETTINGS_DELETE_MY_DATA_APP"
    const val CDO_STOP_MY_DATA_INTENT = "CDO_SETTINGS_STOP_MY_DATA_APP"
    /**
     * Each table name must stay distinct, since two constants with the same value would name the
     * same table.
     */
    const val TABLE_BLOCKING_BLACKLIST = "blocking_blacklist"
    const val TABLE_BLOCKING_WHITELIST = "blocking_whitelist"
    const val TABLE_BLOCKING_PREFIX = "blocking_prefix"
    const val TABLE_BLOCKING_NUMBER_STARTING_WITH = "blocking_number_starting_with"
    const val TABLE_CONTACT_NAME = "contacts"
    const val TABLE_INCOMPLETE_CALL_HISTORY_NAME = "incomplete_call_history"
    const val TABLE_LAST_CALLER_NAME = "last_caller"
    const val TABLE_REMINDERS_NAME = "reminders"
    const val DATABASE_VERSION_CODE = 6
    const val API_URL = "https://config-api.sdk-config.example/"
    const val CDO_EULA_URL = "https://legal.sdk-vendor.example/end-user-license-agreement/"
    const val CDO_LICENSES_URL = "https://legal.sdk-vendor.example/licenses/"
    /**
     * These three re-export Android framework constants, so their values come from the platform
     * rather than from this object.
     */
    const val PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    const val PERMISSION_READ_CALL_LOG = Manifest.permission.READ_CALL_LOG
    const val PHONE_STATE = TelephonyManager.ACTION_PHONE_STATE_CHANGED

    // ZONES
    const val ZONE_LIGHT_AFTERCALL = "light_aftercall"
    const val ZONE_EXPANDED_AFTERCALL = "expanded_aftercall"
}
