package com.calldorado.sdk

import android.content.Context

/**
 * Called once the remote config is in: starts the third parties that are allowed.
 */
class StartCalldoradoConfigCallback(private val context: Context) : () -> Unit {
    override fun invoke() {
        DeveloperFeatureHandler.startThirdParties(context)
    }
}
