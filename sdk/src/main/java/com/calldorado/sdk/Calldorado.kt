package com.calldorado.sdk

import android.content.Context
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * This object is holding all of the public functions which can be called
 * from outside the SDK.
 */
@OptIn(
    ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class,
    ExperimentalAnimationApi::class
)
/**
 * Each call forwards to DeveloperFeatureHandler; this object holds no state of its own.
 */
object Calldorado {

    /**
     * valueKey holds each toggle's fixed key string; getSettings and setSettings maps are keyed by
     * the enum constants themselves.
     */
    enum class SettingsToggle(val valueKey: String) {
        MISSED_CALL("pref_switch_missed_call"),
        COMPLETED_CALL("pref_switch_completed_call"),
        NO_ANSWER_CALL("pref_switch_no_answer"),
        UNKNOWN_CALL("pref_switch_unknown_caller"),
        CALLER_ID_FOR_CONTACTS("pref_switch_show_in_phonebook"),
        LOCATION_ENABLED("pref_switch_location")
    }

    /**
     * Starts Calldorado using the application context.
     * @param context -> its application context is passed on
     */
    @ExperimentalAnimationApi
    @ExperimentalComposeUiApi
    @ExperimentalMaterialApi
    @JvmStatic
    fun startCalldorado(context: Context): Boolean = DeveloperFeatureHandler.startCalldorado(context.applicationContext)


    /**
     * Starts loading ads and shows aftercall for the latest call
     */
    @ExperimentalAnimationApi
    @ExperimentalComposeUiApi
    @ExperimentalMaterialApi
    @JvmStatic
    fun showAftercall(context: Context) {
        // Ad loading is started before the aftercall is shown, so the ads can load while the
        // screen opens.
        DeveloperFeatureHandler.startAdLoadFromShowACFunction(context)
        // "latest_call" asks for the aftercall of the most recent call.
        DeveloperFeatureHandler.showAftercall(context, "latest_call")
    }

    /**
     * Shows Calldorado settings
     */
    @ExperimentalAnimationApi
    @ExperimentalComposeUiApi
    @ExperimentalMaterialApi
    @JvmStatic
    fun showSettings(context: Context) {
        DeveloperFeatureHandler.showSettings(context)
    }

    /**
     * Sets whether Terms&Conditions are accepted
     * @param isConditionsAccepted true if conditions are accepted, false if they are not
     */
    @JvmStatic
    fun acceptConditions(context: Context, isConditionsAccepted: Boolean) {
        DeveloperFeatureHandler.acceptConditions(context, isConditionsAccepted)
    }

    /**
     * Retrieves settings for certain toggles
     * that are displayed in calldorado settings.
     * each is identified by a valueKey (check SettingsToggle enum)
     * returns a <SettingsToggle, Boolean> Map
     */
    @JvmStatic
    fun getSettings(): Map<SettingsToggle, Boolean> {
        return DeveloperFeatureHandler.getCalldoradoSettings()
    }

    /**
     * Changes the toggle value for each type included in the SettingsToggle enum
     */
    @JvmStatic
    fun setSettings(settingsMap: Map<SettingsToggle, Boolean>?) {
        // A null map is passed through unchanged; this method does not check it.
        DeveloperFeatureHandler.updateCalldoradoSettings(settingsMap)
    }

    /**
     * Updates the configuration
     */
    @JvmStatic
    fun updateConfig() {
        DeveloperFeatureHandler.updateConfig()
    }

    /**
     * sends a stat event
     *
     * @param name   the name of the stat event
     * @param type   the type of stat
     * @param extras a Map of string, string for the potential extras to be sent in the stat
     */
    @JvmStatic
    fun sendStat(name: String, type: String, extras: HashMap<String, String?> = hashMapOf()) {
        // extras defaults to an empty map, and its values may be null.
        DeveloperFeatureHandler.sendStat(name, type, extras)
    }

    @JvmStatic
    fun sendStat(name: String, type: String) {
        DeveloperFeatureHandler.sendStat(name, type)
    }

    /**
     * The type of defaultValue picks the overload and the return type; a plain literal such as 5
     * picks Int, and 5L picks Long.
     */
    @JvmStatic
    fun getAppConfig(name: String, defaultValue: Boolean): Boolean {
        return DeveloperFeatureHandler.getAppConfig(name, defaultValue)
    }

    @JvmStatic
    fun getAppConfig(name: String, defaultValue: String): String {
        return DeveloperFeatureHandler.getAppConfig(name, defaultValue)
    }

    @JvmStatic
    fun getAppConfig(name: String, defaultValue: Long): Long {
        return DeveloperFeatureHandler.getAppConfig(name, defaultValue)
    }

    @JvmStatic
    fun getAppConfig(name: String, defaultValue: Int): Int {
        return DeveloperFeatureHandler.getAppConfig(name, defaultValue)
    }

    /**
     * Fetches network type
     * return callback true if status is 5G, or false otherwise
     */
    @JvmStatic
    fun checkFor5GNetwork(context: Context, result: (Boolean) -> Unit) {
        // The fully qualified name is required: an unqualified call would resolve to this member
        // and call itself forever.
        com.calldorado.sdk.util.checkFor5GNetwork(context, result)
    }

    @JvmStatic
    fun enableDataSell(context: Context, optin: Boolean) {
        DeveloperFeatureHandler.enableDataSell(context, optin)
    }

    /**
     * Updates the premium users
     */
    @JvmStatic
    fun updatePremiumUsers() {
        DeveloperFeatureHandler.updatePremiumUsers()
    }

    /**
     * Function for a user to call to empty all of the stored data
     */
    @JvmStatic
    fun deleteAppData() {
        DeveloperFeatureHandler.deleteAppData()
    }

    /**
     * Called to tell Calldorado that a number has been marked as spam
     * @param phoneNumber, the number that was marked as spam
     */
    @JvmStatic
    fun sendNumberIsSpam(context: Context, phoneNumber: String) {
        DeveloperFeatureHandler.sendNumberIsSpam(context, phoneNumber)
    }

    /**
     * Returns true if SDK is initialized,
     * If false, Calldorado SDK is not initialized.
     *
     */
    @JvmStatic
    fun isCalldoradoInitialized(): Boolean =
        DeveloperFeatureHandler.isCdoInitialized

    /**
     *
     * @param numberToSearch, the number we want to search a result for
     * @param isCallbackAsync, specifies if we want response on callback for search, from background thread, or current
     * @param searchResultCallback a callback to return search result response
     * @return true if search based on numberToSearch was ran, false otherwise
     */
    @JvmStatic
    fun searchCalldorado(
        numberToSearch: String,
        isCallbackAsync: Boolean,
        searchResultCallback: (phoneNumber: String?, data: String?, isCallbackAsync: Boolean?) -> Unit
    ): Boolean {
        // The result comes straight from the handler: true only when a search for numberToSearch
        // was run.
        return DeveloperFeatureHandler.searchCalldorado(
            numberToSearch,
            isCallbackAsync,
            searchResultCallback
        )
    }
}
