package com.calldorado.sdk.ui.ui

import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.datastore.CompletedCall
import com.calldorado.sdk.datastore.MissedCall
import com.calldorado.sdk.datastore.NoAnswer
import com.calldorado.sdk.datastore.UnknownCaller
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercallCardTypes
import org.koin.core.component.inject

/**
 * How the aftercall looks and behaves, read from the remote config (group "cdo_aftercall", ads in
 * "cdo_ads") with a default for each value, and the user's settings.
 */
class ConfigController : SdkKoinComponent {

    private val preferencesManager: PreferencesManager by inject()

    enum class AftercallConfigControl { ONLY_LIGHT, ONLY_EXPANDED }

    enum class AftercallAdPlacement { IN_LIST, STICKY }

    enum class AftercallAdClickBehaviour { NOTHING, PERMANENT_OVERLAY, PERMANENT_SPINNER, LOAD_NEW }

    fun aftercallConfigControl(): AftercallConfigControl =
        configEnum("aftercall_type", AftercallConfigControl.ONLY_LIGHT)

    /**
     * The expanded aftercall's cards, in order, e.g. "AD_CARD,WEATHER_CARD,AD_CARD".
     */
    val aftercallCardsList: List<ExpandedAftercallCardTypes>
        get() = configCards("aftercall_cards", "AD_CARD,WEATHER_CARD")

    val aftercallAdPlacement: AftercallAdPlacement
        get() = configEnum("ad_placement", AftercallAdPlacement.IN_LIST)

    fun getAdClickBehaviour(): AftercallAdClickBehaviour =
        configEnum("ad_click_behaviour", AftercallAdClickBehaviour.NOTHING)

    fun isAdCacheAllowedFromDora(): Boolean = CalldoradoApplication.getDoraConfig("cdo_ads", "cache", true)

    fun getExpandedWeatherCardsList(): List<ExpandedAftercallCardTypes> =
        configCards("weather_cards", "WEATHER_CARD,HOURLY_WEATHER_CARD,DAILY_WEATHER_CARD")

    // Written by Calldorado.updatePremiumUsers.
    val isUserPremium: Boolean
        get() = preferencesManager.getValue("isCdoUserPremium", false)

    fun isMissedCallSettingsOn(): Boolean = preferencesManager.getValue(MissedCall, true)

    fun isCompletedCallSettingsOn(): Boolean = preferencesManager.getValue(CompletedCall, true)

    fun isNoAnswerCallSettingsOn(): Boolean = preferencesManager.getValue(NoAnswer, true)

    fun isUnknownCallerSettingsOn(): Boolean = preferencesManager.getValue(UnknownCaller, true)

    // An unknown name in the config falls back to the default.
    private inline fun <reified T : Enum<T>> configEnum(key: String, defaultValue: T): T {
        val name = CalldoradoApplication.getDoraConfig("cdo_aftercall", key, defaultValue.name)
        return enumValues<T>().firstOrNull { it.name == name } ?: defaultValue
    }

    // Names that are no card type are left out.
    private fun configCards(key: String, defaultValue: String): List<ExpandedAftercallCardTypes> =
        CalldoradoApplication.getDoraConfig("cdo_aftercall", key, defaultValue).split(",").mapNotNull { name ->
            ExpandedAftercallCardTypes.values().firstOrNull { it.name == name.trim() }
        }
}
