/*
 * Wraps one private SharedPreferences file with typed getters and setters. A key must be read with
 * the same type it was saved with, since another type's getter throws ClassCastException.
 */
package com.calldorado.sdk.preferences

import android.content.Context

/**
 * The SDK's stored values, kept in the app's SharedPreferences under the keys the callers use.
 */
class PreferencesManager(context: Context) {

    private val preferences = context.getSharedPreferences("cdo_preferences", Context.MODE_PRIVATE)

    fun getValue(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getValue(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue

    fun getValue(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun getValue(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after a
     * save sees the new value.
     */
    fun saveValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun saveValue(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun saveValue(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun saveValue(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
}
