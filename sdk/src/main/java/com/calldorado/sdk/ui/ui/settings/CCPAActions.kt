package com.calldorado.sdk.ui.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.calldorado.sdk.DeveloperFeatureHandler
import com.calldorado.sdk.preferences.PreferencesManager

/**
 * The user's opt-out of data sell: the same as the host calling Calldorado.enableDataSell(false).
 */
fun openCCPAOptOut(preferencesManager: PreferencesManager, context: Context) {
    DeveloperFeatureHandler.enableDataSell(context, false)
}

fun openLocationSettings(context: Context, preferencesManager: PreferencesManager) {
    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}
