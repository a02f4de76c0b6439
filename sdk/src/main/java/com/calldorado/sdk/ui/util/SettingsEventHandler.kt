/*
 * Each method starts one activity from the stored context. The first opens the system privacy
 * settings screen. The other two send a view intent for the EULA or the licenses URL taken from
 * Constants.
 */
package com.calldorado.sdk.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calldorado.sdk.util.Constants

/**
 * Opens what the settings screen's about rows name.
 */
class SettingsEventHandler(private val context: Context) {

    fun onAdsPersonalizationPressed() {
        context.startActivity(Intent(Settings.ACTION_PRIVACY_SETTINGS))
    }

    fun onCDOEulaButtonPressed() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CDO_EULA_URL)))
    }

    fun onLicenseButtonPressed() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.CDO_LICENSES_URL)))
    }
}
