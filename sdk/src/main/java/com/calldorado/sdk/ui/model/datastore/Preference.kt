package com.calldorado.sdk.ui.model.datastore

/**
 * What the settings screen lists: groups of rows, and rows.
 */
sealed class Preference {

    class PreferenceGroup(
        val title: String = "",
        val enabled: Boolean,
        val preferenceItems: List<PreferenceItem>
    ) : Preference()

    sealed class PreferenceItem : Preference() {

        // A switch stored under key, showing defaultValue until it is first flipped.
        class SwitchPreference(
            val key: String,
            val title: String,
            val summary: String,
            val defaultValue: Boolean
        ) : PreferenceItem()

        class TextPreference(
            val title: String,
            val summary: String,
            val enabled: Boolean,
            val singleLineTitle: Boolean,
            val onClick: () -> Unit,
            val onLongClick: () -> Unit = {}
        ) : PreferenceItem()

        class PreferenceLine : PreferenceItem()
    }
}
