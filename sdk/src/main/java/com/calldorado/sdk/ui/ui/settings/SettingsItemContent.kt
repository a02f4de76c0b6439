/*
 * Renders one settings row by taking the preference at the given list index and drawing it with
 * the shared preferences manager.
 */
package com.calldorado.sdk.ui.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.model.datastore.Preference
import com.calldorado.sdk.ui.ui.settings.composables.PreferenceItem

class SettingsItemContent(
    private val items: List<Preference.PreferenceItem>,
    private val preferencesManager: PreferencesManager,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws; scope goes unused.
        val item = items[index]
        PreferenceItem(item = item, preferencesManager = preferencesManager)
    }
}
