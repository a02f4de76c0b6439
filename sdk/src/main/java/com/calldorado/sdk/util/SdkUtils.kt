package com.calldorado.sdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.preferences.PreferencesManager

private const val META_DATA_APP_KEY = "com.calldorado.sdk.AppKey"
private const val META_DATA_API_TOKEN = "com.calldorado.sdk.ApiToken"
private const val MAX_MANUAL_SEARCHES_PER_MINUTE = 5

private val manualSearchTimes = ArrayDeque<Long>()

fun hasPermission(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

@JvmName("contextHasPermission")
fun Context.hasPermission(permission: String): Boolean = hasPermission(this, permission)

fun hasManifestPermissionDeclared(context: Context, permission: String): Boolean =
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        .requestedPermissions?.contains(permission) == true

fun hasOverlayPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

/**
 * True until the host app is first updated: its install and update times are then the same.
 */
fun isNewInstall(context: Context): Boolean {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
}

/**
 * Sends the first-call stat once per install.
 */
fun sendFirstSdkCallIfNeeded(preferencesManager: PreferencesManager) {
    if (!preferencesManager.getValue("is_first_sdk_call_sent", false)) {
        CalldoradoApplication.sendStat("cdo_first_sdk_call", "CDO_STAT_V7_DATA")
        preferencesManager.saveValue("is_first_sdk_call_sent", true)
    }
}

/**
 * Calls back true when the data network is 5G (NR), false otherwise or when it cannot be read.
 */
fun checkFor5GNetwork(context: Context, result: (Boolean) -> Unit) {
    val is5G = try {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                telephonyManager.dataNetworkType == TelephonyManager.NETWORK_TYPE_NR
    } catch (e: SecurityException) {
        false
    }
    result(is5G)
}

/**
 * An emulator counts as a test device.
 */
fun isTestDevice(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk") || Build.MODEL.contains("Emulator")

/**
 * CCPA covers users whose SIM, or else whose network, is in the United States.
 */
fun isCCPAUser(context: Context, preferencesManager: PreferencesManager): Boolean {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return telephonyManager.simCountryIso.ifEmpty { telephonyManager.networkCountryIso }.equals("us", true)
}

fun getDoraAppKey(context: Context): String? = getMetaData(context, META_DATA_APP_KEY)

fun getDoraApiToken(context: Context): String? = getMetaData(context, META_DATA_API_TOKEN)

// The host app's keys, from the meta-data of its manifest's application element.
private fun getMetaData(context: Context, name: String): String? =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(name)

/**
 * Allows at most MAX_MANUAL_SEARCHES_PER_MINUTE searches within any minute.
 */
@Synchronized
fun canDoManualSearch(): Boolean {
    val now = System.currentTimeMillis()
    while (manualSearchTimes.isNotEmpty() && now - manualSearchTimes.first() >= 60_000) {
        manualSearchTimes.removeFirst()
    }
    if (manualSearchTimes.size >= MAX_MANUAL_SEARCHES_PER_MINUTE) return false
    manualSearchTimes.addLast(now)
    return true
}
