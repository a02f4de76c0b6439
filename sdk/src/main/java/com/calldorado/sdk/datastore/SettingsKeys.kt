package com.calldorado.sdk.datastore

import com.calldorado.sdk.Calldorado.SettingsToggle

/**
 * Keys of the settings screen's switches: the same keys as SettingsToggle.valueKey, so a switch
 * flipped on the screen is what Calldorado.getSettings returns, and what setSettings wrote shows
 * on the screen.
 */
val MissedCall = SettingsToggle.MISSED_CALL.valueKey
val CompletedCall = SettingsToggle.COMPLETED_CALL.valueKey
val NoAnswer = SettingsToggle.NO_ANSWER_CALL.valueKey
val UnknownCaller = SettingsToggle.UNKNOWN_CALL.valueKey
val ShowInPhonebook = SettingsToggle.CALLER_ID_FOR_CONTACTS.valueKey
val UseLocation = SettingsToggle.LOCATION_ENABLED.valueKey
