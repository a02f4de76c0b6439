package com.calldorado.sdk.ui.ui.settings

// No-op callback for the settings data group list.
private object SettingsDataGroupListCallback : () -> Unit {
    /**
     * Has no side effects, so any number of calls change nothing.
     */
    override fun invoke() = Unit
}
