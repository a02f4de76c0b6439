package com.calldorado.sdk.thirdparties

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.preferences.PreferencesManager
import com.qualityinfo.InsightCore
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

/**
 * The SDK's data partners: started while the user allows them, stopped otherwise.
 */
class ThirdParties : SdkKoinComponent {

    private val preferencesManager: PreferencesManager by inject()

    enum class ThirdPartyType { UMLAUT, TUTELA }

    fun start(context: Context) {
        if (shouldRunThirdParty(ThirdPartyType.UMLAUT)) {
            startUmlaut(context)
        }
    }

    fun stop(context: Context) {
        InsightCore.stop(context)
    }

    /**
     * A partner runs only once the conditions are accepted, and not after the user opted out of
     * data sell (Calldorado.acceptConditions and enableDataSell store both).
     */
    fun shouldRunThirdParty(type: ThirdPartyType): Boolean =
        preferencesManager.getValue("pref_optin_acceptance", false) && preferencesManager.getValue("pref_CCPA", true)

    fun startUmlaut(context: Context) {
        InsightCore.init(context)
    }

    companion object {
        private const val DAU_REPORT_WORK = "cdo_dau_report"

        /**
         * Schedules the daily DAU report; an already scheduled one is kept.
         */
        fun setupDauReportWorker(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                DAU_REPORT_WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<DAUReportWorker>(1, TimeUnit.DAYS).build()
            )
        }
    }
}

/**
 * The Tutela partner's library is not part of this project, so it is never initialized here.
 */
class Tutela {
    fun isInitialized(context: Context): Boolean = false

    companion object {
        const val TAG = "7.0_Tutela"
    }
}

class Umlaut {
    fun isInitialized(context: Context): Boolean = InsightCore.isInitialized()
}
