/*
 * Public entry point of the SDK, held as a process-wide singleton: it starts the SDK, opens its
 * screens, and reads or writes its settings and remote config. startCalldorado must run first,
 * because it registers the Koin instance and modules that the lazily injected PreferencesManager
 * and the per-call injected AdController, RepositoryImpl and NetworkClient are resolved from. Many
 * of the other methods catch every exception and only log it (showAftercall also reports a stat),
 * so callers get no error back. Settings and consent flags are stored through PreferencesManager,
 * and consent changes start or stop ThirdParties.
 */
package com.calldorado.sdk

import android.content.Context
import android.content.Intent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import com.calldorado.base.AdsUtils
import com.calldorado.sdk.Calldorado.SettingsToggle
import com.calldorado.sdk.ads.AdController
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.di.databaseModule
import com.calldorado.sdk.di.sdkModule
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.network.CDONetworkModel
import com.calldorado.sdk.network.NetworkClient
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.thirdparties.ThirdParties
import com.calldorado.sdk.ui.CallerIDActivity
import com.calldorado.sdk.ui.di.quickReplyModule
import com.calldorado.sdk.ui.di.uiModule
import com.calldorado.sdk.ui.di.weatherModule
import com.calldorado.sdk.ui.repository.RepositoryImpl
import com.calldorado.sdk.ui.ui.settings.DeleteMyDataDialogState
import com.calldorado.sdk.ui.ui.settings.SettingsActivity
import com.calldorado.sdk.util.canDoManualSearch
import com.calldorado.sdk.util.getDoraApiToken
import com.calldorado.sdk.util.getDoraAppKey
import com.calldorado.sdk.util.isNewInstall
import com.calldorado.sdk.util.sendFirstSdkCallIfNeeded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import java.util.UUID

object DeveloperFeatureHandler : SdkKoinComponent {
    const val TAG = "7.0_DeveloperFeatureHandler"
    /**
     * Resolved lazily on first read, so it works only after startCalldorado has loaded the Koin
     * modules; most settings methods below share it.
     */
    val mPreferencesManager by inject<PreferencesManager>()

    private const val DORALYTICS_APP_CONFIG_GROUP_KEY = "cdo_app"

    /**
     * Kept apart from hasCdoStarted so the analytics setup and the DAU report worker run at most
     * once per process.
     */
    private var hasDoraStarted = false
    private var hasCdoStarted = false

    /**
     * Becomes true only when startCalldorado reaches its end without throwing; nothing shown here
     * resets it.
     */
    var isCdoInitialized = false

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    @ExperimentalComposeUiApi
    fun startCalldorado(context: Context): Boolean {
        try {
            // The flag is set before any work, so a start that throws part way still makes every
            // later call return false at once.
            if (hasCdoStarted) return false
            hasCdoStarted = true

            // Must come before loadKoinModules and before any read of mPreferencesManager, since
            // every injection here resolves from this instance.
            CalldoradoApplication.setKoinInstance(context.applicationContext)
            loadKoinModules(
                listOf(
                    databaseModule,
                    uiModule,
                    sdkModule,
                    weatherModule,
                    quickReplyModule
                )
            )

            // Runs after the modules load because shouldEnableLogging reads mPreferencesManager.
            this.toggleCdoLogging(context)
            printQALogs()
            validateAdvertiserId(context)

            if (!hasDoraStarted) {
                hasDoraStarted = true
                CalldoradoApplication.initializeDoralytics(
                    context.applicationContext,
                    StartCalldoradoConfigCallback(context)
                )
                ThirdParties.setupDauReportWorker(context)
            }

            // Only new installs reach sendFirstSdkCallIfNeeded, which receives the preferences so
            // it can decide whether the first call was already sent.
            if (isNewInstall(context)) {
                sendFirstSdkCallIfNeeded(mPreferencesManager)
            }
            isCdoInitialized = true

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun startAdLoadFromShowACFunction(context: Context) {
        // A new aftercall starts here: its ads and their stats carry this id.
        CalldoradoApplication.lastCallId = UUID.randomUUID().toString()
        val adController: AdController by inject()
        // The controller is injected per call, so this needs the modules that startCalldorado
        // loads.
        adController.loadAds(context, isPostLoad = true, canUseCache = true)
    }

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    @ExperimentalComposeUiApi
    fun showAftercall(context: Context, strAftercallType: String) {
        try {
            val intent = Intent(context, CallerIDActivity::class.java)
            // NEW_TASK lets a non-Activity context such as an Application or receiver start the
            // screen, and CLEAR_TOP reuses an existing CallerIDActivity instead of stacking a
            // second one.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_FROM_BACKGROUND
            // For "light_aftercall" no extra is put, so the activity gets no actype; any other
            // value, for example "missed", is passed as actype.
            if (strAftercallType != "light_aftercall") {
                intent.putExtra("actype", strAftercallType)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures are logged and also sent as an error stat, unlike the other wrappers, which
            // only log.
            CLog.d(TAG, "showAftercall Exception ${e.message}")
            CalldoradoApplication.sendStat(
                "developerfeaturehandler_showaftercall",
                "CDO_STAT_V7_ERROR",
                hashMapOf("message" to e.message.toString())
            )
        }
    }

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    @ExperimentalComposeUiApi
    fun showSettings(context: Context) {
        try {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        } catch (e: Exception) {
            CLog.d(TAG, "showSettings Exception ${e.message}")
        }
    }

    fun startThirdParties(context: Context) {
        try {
            // A new ThirdParties instance is built per call, so no instance state carries over
            // between start and stop.
            ThirdParties().start(context)
        } catch (e: Exception) {
            CLog.d(TAG, "startThirdParties Exception ${e.message}")
        }
    }

    fun stopThirdParties(context: Context) {
        try {
            ThirdParties().stop(context)
        } catch (e: Exception) {
            CLog.d(TAG, "stop Exception ${e.message}")
        }
    }

    fun acceptConditions(context: Context, isConditionsAccepted: Boolean) {
        try {
            // The choice is stored first; startThirdParties catches its own errors, so this catch
            // only sees failures from saving.
            mPreferencesManager.saveValue("pref_optin_acceptance", isConditionsAccepted)
            startThirdParties(context)
        } catch (e: Exception) {
            CLog.d(TAG, "setOptinAccepted Exception ${e.message}")
        }
    }

    /**
     * A null map does nothing; only toggles present in the map with a non-null value are written,
     * and the others keep their stored values.
     */
    fun updateCalldoradoSettings(settingsMap: Map<SettingsToggle, Boolean>?) {
        settingsMap?.let {
            for (setting in SettingsToggle.values()) {
                if (it.containsKey(setting)) {
                    // For example, {MISSED_CALL to false} writes false under MISSED_CALL's
                    // valueKey and leaves the other keys as they were.
                    val settingValue = it[setting] ?: continue
                    mPreferencesManager.saveValue(setting.valueKey, settingValue)
                }
            }
        }
    }

    /**
     * Each of the six listed toggles reads as true until something stores a value for it.
     */
    fun getCalldoradoSettings(): Map<SettingsToggle, Boolean> {
        return hashMapOf<SettingsToggle, Boolean>(
            Pair(
                SettingsToggle.MISSED_CALL,
                mPreferencesManager.getValue(SettingsToggle.MISSED_CALL.valueKey, true)
            ),
            Pair(
                SettingsToggle.COMPLETED_CALL,
                mPreferencesManager.getValue(SettingsToggle.COMPLETED_CALL.valueKey, true)
            ),
            Pair(
                SettingsToggle.NO_ANSWER_CALL,
                mPreferencesManager.getValue(SettingsToggle.NO_ANSWER_CALL.valueKey, true)
            ),
            Pair(
                SettingsToggle.UNKNOWN_CALL,
                mPreferencesManager.getValue(SettingsToggle.UNKNOWN_CALL.valueKey, true)
            ),
            Pair(
                SettingsToggle.CALLER_ID_FOR_CONTACTS,
                mPreferencesManager.getValue(SettingsToggle.CALLER_ID_FOR_CONTACTS.valueKey, true)
            ),
            Pair(
                SettingsToggle.LOCATION_ENABLED,
                mPreferencesManager.getValue(SettingsToggle.LOCATION_ENABLED.valueKey, true)
            ),
        )
    }

    /**
     * Extras default to a new empty map per call; a failing send is logged and dropped.
     */
    fun sendStat(name: String, type: String, extras: HashMap<String, String?> = hashMapOf()) {
        try {
            CalldoradoApplication.sendStat(name, type, extras)
        } catch (e: Exception) {
            CLog.d(TAG, "sendStat Exception ${e.message}")
        }
    }

    /**
     * Every overload reads from the "cdo_app" group; defaultValue applies only inside
     * getDoraConfig, and a thrown exception returns false instead.
     */
    fun getAppConfig(name: String, defaultValue: Boolean): Boolean {
        return try {
            CalldoradoApplication.getDoraConfig(DORALYTICS_APP_CONFIG_GROUP_KEY, name, defaultValue)
        } catch (e: Exception) {
            CLog.d(TAG, "getAppConfig Exception ${e.message}")
            false
        }
    }

    /**
     * If the lookup throws, the result is an empty string rather than defaultValue.
     */
    fun getAppConfig(name: String, defaultValue: String): String {
        return try {
            CalldoradoApplication.getDoraConfig(
                DORALYTICS_APP_CONFIG_GROUP_KEY,
                name,
                defaultValue
            )
        } catch (e: Exception) {
            CLog.d(TAG, "getAppConfig Exception ${e.message}")
            ""
        }
    }

    /**
     * If the lookup throws, 0 is returned rather than defaultValue.
     */
    fun getAppConfig(name: String, defaultValue: Int): Int {
        return try {
            CalldoradoApplication.getDoraConfig(DORALYTICS_APP_CONFIG_GROUP_KEY, name, defaultValue)
        } catch (e: Exception) {
            CLog.d(TAG, "getAppConfig Exception ${e.message}")
            0
        }
    }

    /**
     * If the lookup throws, 0 is returned rather than defaultValue.
     */
    fun getAppConfig(name: String, defaultValue: Long): Long {
        return try {
            CalldoradoApplication.getDoraConfig(DORALYTICS_APP_CONFIG_GROUP_KEY, name, defaultValue)
        } catch (e: Exception) {
            CLog.d(TAG, "getAppConfig Exception ${e.message}")
            0
        }
    }

    fun enableDataSell(context: Context, enable: Boolean) {
        try {
            // The flag is saved before ThirdParties is started or stopped, so the stored value
            // stays set even when start or stop throws.
            mPreferencesManager.saveValue("pref_CCPA", enable)
            if (enable) {
                ThirdParties().start(context)
            } else {
                ThirdParties().stop(context)
            }
        } catch (e: Exception) {
            CLog.d(TAG, "setCCPA Exception ${e.message}")
        }
    }

    fun updatePremiumUsers() {
        try {
            // Only ever writes true; nothing in this object clears the premium flag.
            mPreferencesManager.saveValue("isCdoUserPremium", true)
        } catch (e: Exception) {
            CLog.d(TAG, "updatePremiumUsers Exception ${e.message}")
        }
    }

    fun updateConfig() {
        try {
            CalldoradoApplication.updateDoraConfig()
        } catch (e: Exception) {
            CLog.d(TAG, "updateConfig Exception ${e.message}")
        }
    }

    private fun validateAdvertiserId(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            if (!AdsUtils.doesAdvertiserIdExist(context) == true) {
            }
        }
    }

    fun shouldEnableLogging(): Boolean {
        // The same stored flag, false when unset, drives both the CLog and the AdsUtils logging in
        // toggleCdoLogging.
        return mPreferencesManager.getValue("isCfgQwcbOn", false)
    }

    fun toggleCdoLogging(context: Context) {
        CLog.getInstance(context).enableAll(shouldEnableLogging())
        AdsUtils.enableCLogging(context, shouldEnableLogging())
    }

    /**
     * Marks a pending delete-my-data request as successfully done.
     * */
    fun deleteAppData() {
        val repository by inject<RepositoryImpl>()
        // Only a request still in LOADING moves to DONE_WITH_SUCCESS; any other state is left as
        // it is, so repeated calls do nothing more.
        if (repository.deleteMyDataDialogState.value == DeleteMyDataDialogState.LOADING) {
            repository.deleteMyDataDialogState.postValue(DeleteMyDataDialogState.DONE_WITH_SUCCESS)
        }
    }

    fun sendNumberIsSpam(context: Context, number: String) {
        val networkClient: NetworkClient by inject()
        val api = networkClient.networkApi
        val clientKey = CalldoradoApplication.doraClientKey
        val appKey = getDoraAppKey(context)
        val apiToken = getDoraApiToken(context)

        // Without both the app key and the API token the report is dropped, with only a log line.
        if (appKey == null || apiToken == null) {
            CLog.d("SendSpam", "sendSpam: invalid appKey or apiToken, cannot send spam number")
            return
        }


        val request =
            CDONetworkModel(clientKey = clientKey, appKey = appKey, inputNumber = number)

        // enqueue runs the request asynchronously, so this returns before the server answers; the
        // outcome reaches only SendNumberIsSpamCallback.
        api.setNumberAsSpam(apiToken, request).enqueue(SendNumberIsSpamCallback())
    }

    /**
     * JvmStatic lets Java callers call this without going through the object's INSTANCE.
     */
    @JvmStatic
    fun searchCalldorado(
        numberToSearch: String,
        isCallbackAsync: Boolean,
        callback: (formattedName: String, formattedNumber: String, isSpam: Boolean) -> Unit
    ): Boolean {
        // When canDoManualSearch refuses, the method returns false and the callback is never
        // called.
        if (!canDoManualSearch()) {
            CLog.d(TAG, "too many searches, please wait before trying again")
            return false
        }

        CalldoradoApplication.searchCDO(
            numberToSearch,
            isCallbackAsync,
            object : CalldoradoApplication.CDODoraSearchCallback {
                override fun onResult(
                    formattedName: String,
                    formattedNumber: String,
                    isSpam: Boolean
                ) {
                    callback(formattedName, formattedNumber, isSpam)
                }

                // A failed search still calls back, with an empty name, the searched number and
                // isSpam false, so callers always get exactly one answer per accepted search.
                override fun onFail(errorMessage: String?) {
                    callback("", numberToSearch, false)
                }
            }
        )
        // true means the search was accepted and started, not that it succeeded.
        return true
    }

    /**
     * Writes the bundled ad and third-party library versions to the debug log when the SDK starts.
     */
    private fun printQALogs() {
        CLog.d("Version logs", "Applovin version: 11.5.5")
        CLog.d(
            "Version logs",
            "DFP version: 21.3.0"
        )
        CLog.d(
            "Version logs",
            "Fan version: 6.12.0"
        )
        CLog.d(
            "Version logs",
            "Applovin admob adapter version: 21.3.0.2"
        )
        CLog.d(
            "Version logs",
            "Applovin facebook adapter version: 6.12.0.0"
        )
        CLog.d(
            "Version logs",
            "Applovin google ad manager adapter version: 21.3.0.2"
        )
        CLog.d(
            "Version logs",
            "Tutela version: 11.1.21"
        )
        CLog.d(
            "Version logs",
            "Umlaut version: 20221115120445"
        )
    }
}
