package com.calldorado.sdk.ui.ui.aftercall

import android.Manifest
import android.content.Context
import android.provider.CallLog
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.util.hasPermission
import org.koin.core.component.inject

class CDOViewModel : ViewModel(), SdkKoinComponent {

    private val preferencesManager: PreferencesManager by inject()

    /**
     * The latest call's number and name; empty until loadLatestCall finds them.
     */
    val callNumber = mutableStateOf("")
    val callName = mutableStateOf("")

    var ACAdClicked = false
    var aftercallAdClickTimeStamp = 0L
    var isAdViewed = false
    private var isWeatherScrollReported = false

    /**
     * Reads the latest call from the call log, when the app may read it.
     */
    fun loadLatestCall(context: Context) {
        if (!hasPermission(context, Manifest.permission.READ_CALL_LOG)) return
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME),
            null,
            null,
            "${CallLog.Calls.DATE} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                callNumber.value = cursor.getString(0) ?: ""
                callName.value = cursor.getString(1) ?: ""
            }
        }
    }

    /**
     * Counts ad clicks; at the configured limit ("cdo_ads" "ad_click_limit", 0 for none) the ad
     * cards stop showing.
     */
    fun saveAdClick() {
        val clicks = preferencesManager.getValue("ad_click_counter", 0) + 1
        preferencesManager.saveValue("ad_click_counter", clicks)
        val limit = CalldoradoApplication.getDoraConfig("cdo_ads", "ad_click_limit", 0)
        if (limit in 1..clicks) {
            preferencesManager.saveValue("is_ad_click_limit_reached", true)
        }
    }

    fun increaseShowCounter() {
        preferencesManager.saveValue("ac_ad_show_counter", preferencesManager.getValue("ac_ad_show_counter", 0) + 1)
    }

    // Reported once per screen, however often the scrolled list recomposes.
    fun reportWeatherScrolledEvent() {
        if (isWeatherScrollReported) return
        isWeatherScrollReported = true
        CalldoradoApplication.sendStat("weather_card_scrolled", "CDO_STAT_V7_AC")
    }

    fun onCardClosed(screen: ExpandedCardScreens) {
        CalldoradoApplication.sendStat("expanded_card_closed", "CDO_STAT_V7_AC", hashMapOf("screen" to screen.name))
    }
}
