/*
 * Draws one settings row for each Preference.PreferenceItem variant, and the switch and text rows
 * share a title-and-summary block. A switch row keeps its checked state locally, reads it from
 * preferencesManager once for each key, and saves every toggle straight back. A text row passes
 * clicks and long clicks to the item's callbacks. The line variant draws a divider.
 */
package com.calldorado.sdk.ui.ui.settings.composables

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.model.datastore.Preference

private val titleColor = Color(0xFF252948)
private val summaryColor = Color(0xFF6B7280)

/**
 * One settings row: a switch stored through preferencesManager, a text row that takes clicks and
 * long clicks, or a divider line.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PreferenceItem(item: Preference.PreferenceItem, preferencesManager: PreferencesManager) {
    when (item) {
        is Preference.PreferenceItem.SwitchPreference -> {
            // Keyed on item.key, so a slot that comes to show a different preference reads the
            // store again instead of keeping the old value.
            var checked by remember(item.key) { mutableStateOf(preferencesManager.getValue(item.key, item.defaultValue)) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(value = checked) {
                        // Local state changes first so the switch redraws at once, and the value
                        // is then saved under the same key.
                        checked = it
                        preferencesManager.saveValue(item.key, it)
                    }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the texts the width the switch leaves free, which keeps the
                // switch at the end of the row.
                PreferenceTexts(item.title, item.summary, false, Modifier.weight(1f))
                // A null handler makes the switch display-only, so taps anywhere on the row go
                // through the toggleable above.
                Switch(checked = checked, onCheckedChange = null)
            }
        }
        is Preference.PreferenceItem.TextPreference -> {
            // When item.enabled is false, the row ignores both clicks and long clicks.
            PreferenceTexts(
                item.title,
                item.summary,
                item.singleLineTitle,
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(enabled = item.enabled, onLongClick = item.onLongClick, onClick = item.onClick)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
        is Preference.PreferenceItem.PreferenceLine -> Divider()
    }
}

@Composable
private fun PreferenceTexts(title: String, summary: String, singleLineTitle: Boolean, modifier: Modifier) {
    Column(modifier) {
        // A single-line title is cut with an ellipsis; any other title wraps with no line limit.
        Text(
            text = title,
            color = titleColor,
            fontSize = 16.sp,
            maxLines = if (singleLineTitle) 1 else Int.MAX_VALUE,
            overflow = TextOverflow.Ellipsis
        )
        // A summary that is blank, including one of only whitespace, is skipped, so no empty line
        // adds height.
        if (summary.isNotBlank()) {
            Text(text = summary, color = summaryColor, fontSize = 13.sp)
        }
    }
}
