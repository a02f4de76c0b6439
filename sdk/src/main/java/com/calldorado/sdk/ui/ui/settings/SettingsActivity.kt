/*
 * Hosts the Compose settings screen and gives it two things: an event handler bound to this
 * activity, and a launcher that asks for fine and coarse location. The launcher is a property
 * initializer, so it is registered while the activity is being constructed, before it starts. Its
 * contract ignores the Intent it is given and builds a multiple-permissions request itself. The
 * registered callback discards the resulting grant map.
 */
package com.calldorado.sdk.ui.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import com.calldorado.sdk.ui.util.SettingsEventHandler

class SettingsActivity : ComponentActivity() {

    /**
     * Launched by the limit-CCPA dialog while location is not granted: asks for it. The dialog
     * launches it with an empty Intent, so the request is built here.
     */
    private val registerForCCPALimitResultLauncher =
        registerForActivityResult(LocationPermissionRequest()) { }

    @OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // SettingsEventHandler gets this activity as its Context, so its startActivity calls
            // are made from an activity.
            SettingsScreen(SettingsEventHandler(this), registerForCCPALimitResultLauncher)
        }
    }

    private class LocationPermissionRequest : ActivityResultContract<Intent, Map<String, Boolean>>() {
        private val permissions = ActivityResultContracts.RequestMultiplePermissions()

        /**
         * Whatever Intent the caller passes is dropped; the request always names both location
         * permissions.
         */
        override fun createIntent(context: Context, input: Intent): Intent = permissions.createIntent(
            context,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )

        /**
         * Delegates to the standard contract: the result maps each permission name to whether it
         * was granted, and it is empty if the request was cancelled.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> =
            permissions.parseResult(resultCode, intent)
    }
}
