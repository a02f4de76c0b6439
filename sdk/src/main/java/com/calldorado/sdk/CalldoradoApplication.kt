/*
 * Holds the SDK's process-wide state in one object. setKoinInstance stores the context and starts
 * a global Koin when none exists; the injected PreferencesManager and NetworkClient resolve lazily
 * from that Koin, so it must run before members that touch preferences, the network or context.
 * The remote config is fetched over Retrofit, kept in memory and in preferences, and read back
 * through the typed getDoraConfig overloads. Stats, config requests and searches all carry the
 * client key.
 */
package com.calldorado.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.network.CDONetworkModel
import com.calldorado.sdk.network.CDOStatModel
import com.calldorado.sdk.network.NetworkClient
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.util.getDoraAppKey
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.UUID

/**
 * The SDK's application-wide state: its Koin, the remote config (Doralytics), stats and searches
 * sent to the backend.
 */
object CalldoradoApplication : SdkKoinComponent {
    private const val TAG = "7.0_CalldoradoApplication"
    /**
     * Preferences key of the last fetched config's JSON text, parsed by configValue when nothing
     * is in memory.
     */
    private const val CONFIG_KEY = "cdo_remote_config"

    lateinit var context: Context

    /**
     * Identifies the latest aftercall; every ad stat carries it. Set once per aftercall shown.
     */
    var lastCallId = ""

    /**
     * Both resolve from the global Koin on first access, so its modules must be loaded by then.
     */
    private val preferencesManager: PreferencesManager by inject()
    private val networkClient: NetworkClient by inject()

    /**
     * The kept remote config, read from the stored copy on first use.
     */
    @Volatile
    private var config: JsonObject? = null

    fun setKoinInstance(context: Context) {
        this.context = context
        // startKoin throws if a global Koin is already running, so a second call, or a host with
        // its own Koin, reuses the existing one.
        if (GlobalContext.getOrNull() == null) {
            startKoin { androidContext(context) }
        }
    }

    /**
     * This install's client key, made once and kept.
     */
    val doraClientKey: String
        get() = preferencesManager.getValue("cdo_client_key", "").ifEmpty {
            // An empty stored key means none was made yet: a random UUID is saved and returned,
            // and later reads get that saved value.
            UUID.randomUUID().toString().also { preferencesManager.saveValue("cdo_client_key", it) }
        }

    /**
     * Fetches the remote config and keeps it; the callback runs once it is in.
     */
    fun initializeDoralytics(context: Context, callback: () -> Unit) {
        fetchConfig(callback)
    }

    fun updateDoraConfig() {
        fetchConfig {}
    }

    private fun fetchConfig(onConfigReceived: () -> Unit) {
        networkClient.networkApi.getConfig(doraClientKey).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                // A failed status or empty body keeps the old config and skips onConfigReceived,
                // so the callback runs only after a config was stored.
                if (!response.isSuccessful || body == null) {
                    CLog.d(TAG, "config request failed: ${response.code()}")
                    return
                }
                config = body
                // Stored as JSON text so configValue can restore it in a later process before any
                // fetch completes.
                preferencesManager.saveValue(CONFIG_KEY, body.toString())
                onConfigReceived()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                CLog.d(TAG, "config request failed: ${t.message}")
            }
        })
    }

    private fun configValue(group: String, key: String): JsonElement? {
        // With nothing in memory, the stored text is parsed ("{}" if none was ever stored) and
        // kept in config for later reads.
        val kept = config ?: JsonParser.parseString(preferencesManager.getValue(CONFIG_KEY, "{}")).asJsonObject
            .also { config = it }
        // Only primitives come back. A missing group or key, JSON null, array or object yields
        // null, so getDoraConfig falls back to defaultValue. With {"cdo_aftercall":
        // {"aftercall_type": "ONLY_LIGHT"}}, key aftercall_type gives "ONLY_LIGHT" and
        // ad_placement gives null.
        return kept.getAsJsonObject(group)?.get(key)?.takeIf { it.isJsonPrimitive }
    }

    /**
     * Each overload converts the primitive with Gson's matching getter and uses defaultValue only
     * when configValue returns null.
     */
    fun getDoraConfig(group: String, key: String, defaultValue: Boolean): Boolean =
        configValue(group, key)?.asBoolean ?: defaultValue

    fun getDoraConfig(group: String, key: String, defaultValue: String): String =
        configValue(group, key)?.asString ?: defaultValue

    fun getDoraConfig(group: String, key: String, defaultValue: Int): Int =
        configValue(group, key)?.asInt ?: defaultValue

    fun getDoraConfig(group: String, key: String, defaultValue: Long): Long =
        configValue(group, key)?.asLong ?: defaultValue

    /**
     * Delivers the stat to the backend with this install's client key and lastCallId.
     */
    fun sendStat(name: String, type: String, mapEvent: Map<String, String?> = emptyMap()) {
        val stat = CDOStatModel(name, type, doraClientKey, lastCallId, mapEvent)
        networkClient.networkApi.sendStat(stat).enqueue(object : Callback<Unit> {
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                CLog.d(TAG, "stat $name sent: ${response.code()}")
            }

            override fun onFailure(call: Call<Unit>, t: Throwable) {
                CLog.d(TAG, "stat $name not sent: ${t.message}")
            }
        })
    }

    /**
     * Goes to the host app's analytics where the host has it; this project ships none.
     */
    fun sendFirebaseStatIfPossible(event: String, value: String) {
        CLog.d(TAG, "no analytics in this host for $event: $value")
    }

    fun sendFirebaseEventCdoActiveTime() {
        CLog.d(TAG, "no analytics in this host for the active time")
    }

    interface CDODoraSearchCallback {
        fun onResult(formattedName: String, formattedNumber: String, isSpam: Boolean)
        fun onFail(errorMessage: String?)
    }

    /**
     * Asks the backend about the number. The callback runs on a background thread when
     * isCallbackAsync, else on the main thread.
     */
    fun searchCDO(number: String, isCallbackAsync: Boolean, callback: CDODoraSearchCallback) {
        val request = CDONetworkModel(doraClientKey, getDoraAppKey(context) ?: "", number)
        CoroutineScope(Dispatchers.IO).launch {
            val answer: () -> Unit = try {
                val response = networkClient.networkApi.search(request).execute()
                val result = response.body()
                if (response.isSuccessful && result != null) {
                    {
                        // A missing name becomes "" and a missing formatted number becomes the
                        // number that was asked about.
                        callback.onResult(
                            result.formattedName ?: "",
                            result.formattedNumber ?: number,
                            result.isSpam
                        )
                    }
                } else {
                    { callback.onFail("search failed: ${response.code()}") }
                }
            } catch (e: Exception) {
                { callback.onFail(e.message) }
            }
            // The reply is built as a lambda first, so success, HTTP failure and a thrown
            // exception all take the same route to the chosen thread.
            if (isCallbackAsync) answer() else Handler(Looper.getMainLooper()).post(answer)
        }
    }
}
