package com.calldorado.sdk.ui.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.calldorado.sdk.DeveloperFeatureHandler
import com.calldorado.sdk.preferences.PreferencesManager

/**
 * The user's opt-out of data sell: stored as Calldorado.enableDataSell(false) stores it, and the
 * third parties stopped.
 */
fun openCCPAOptOut(preferencesManager: PreferencesManager, context: Context) {
    preferencesManager.saveValue("pref_CCPA", false)
    DeveloperFeatureHandler.stopThirdParties(context)
}

fun openLocationSettings(context: Context, preferencesManager: PreferencesManager) {
    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}
