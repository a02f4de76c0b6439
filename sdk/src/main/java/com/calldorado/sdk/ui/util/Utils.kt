/*
 * Shared helpers for the SDK's call UI: building name initials, converting between pixels and dp,
 * formatting news timestamps and picking news placeholder images. It also resolves the host app's
 * name, icon and launch intent, and derives ad zone names for aftercall cards. The stored
 * preference store is resolved through Koin and is read only by the blocking check. Most helpers
 * catch exceptions and return an empty string, zero, null or a default name instead of throwing.
 */
package com.calldorado.sdk.ui.util

import android.app.role.RoleManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import com.calldorado.sdk.R
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercallCard
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercallCardTypes
import org.koin.core.component.inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils : SdkKoinComponent {

    /**
     * Resolved lazily through Koin on first access, so the DI container must be started before
     * isBlockingEnabled runs.
     */
    val mSharedPreferencesManager: PreferencesManager by inject()

    /**
     * Collapses whitespace and splits on spaces, then joins the first letters of the first and
     * last words, e.g. "Ann  Marie Lee" gives "A.L" and "Bob" gives "B". A whitespace-only name
     * leaves one empty word, indexing it throws, and the catch returns "".
     */
    fun printInitials(name: String): String {

        try {
            if (name.isEmpty()) return ""
            CLog.d("TAG", "printInitials: $name")
            val array = name.stripSpaces().split(" ".toRegex()).toTypedArray()
            CLog.d("TAG", "printInitials: $array")
            return if (array.size > 1)
                array[0][0] + "." + array[array.size - 1][0]
            else
                array[0][0].toString()
        } catch (e: Exception) {
            CLog.d("TAG", "printInitials: $name")
        }
        return ""
    }

    private fun String.stripSpaces() = try {
        replace("\\s+".toRegex(), " ").trim()
    } catch (e: Exception) {
        ""
    }

    /**
     * This method converts pixels into dp
     * @param px This parameter means pixels
     */
    fun convertPixelsToDp(px: Float, context: Context?): Float {
        // The factor is densityDpi over 160, e.g. at 480 dpi 30 px becomes 10 dp; a null context
        // falls back to the system display metrics.
        return px / ((context?.resources?.displayMetrics
            ?: Resources.getSystem().displayMetrics).densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * This method converts dp into pixels
     *
     * @param dp This parameter means dp
     */
    fun convertDpToPixel(dp: Float, context: Context?): Float {
        return dp * ((context?.resources?.displayMetrics
            ?: Resources.getSystem().displayMetrics).densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun getApplicationName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
            .replace("#", "")
    }

    /**
     * From Android Q on, the stored flag only counts when the call screening role is available and
     * held by this app; otherwise the result is false. Older versions return the stored flag
     * alone.
     */
    fun isBlockingEnabled(context: Context): Boolean {
        val isBlockingEnabled: Boolean = mSharedPreferencesManager.getValue("pref_blocking_state", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rm = context.getSystemService(RoleManager::class.java)
            val isRoleAvailable = rm?.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) ?: false
            if (isRoleAvailable) {
                val isRoleHeld = rm?.isRoleHeld(RoleManager.ROLE_CALL_SCREENING) ?: false
                if (isRoleHeld && isBlockingEnabled)
                //CdoBlocking Is already enabled in this case
                    return true
            }
            return false
        }
        return isBlockingEnabled
    }


    fun getNewsTimeTextFromTimeStamp(newsTimeStamp: Long): String {

        // A zero timestamp means there is no time to show.
        if (newsTimeStamp == 0L) return ""

        val nowDateTime = Date().time

        // Integer division truncates each unit, e.g. 150,000 ms gives 150 s, then 2 minutes, so "2
        // minutes ago". A timestamp in the future gives negative seconds and lands on "Just now".
        val difference = nowDateTime - newsTimeStamp

        val seconds = difference / 1000
        val minute = seconds / 60
        val hour = minute / 60
        val day = hour / 24

        return if (seconds < 60)
            "Just now"
        else if (minute < 60)
            "$minute minute" + (if (minute != 1L) "s" else "") + " ago"
        else if (hour < 24)
            "$hour hour" + (if (hour != 1L) "s" else "") + " ago"
        else
            "$day day" + (if (day != 1L) "s" else "") + " ago"

    }

    /**
     * Matching is exact and case-sensitive, so any other topic string gets the generic image.
     */
    fun getResourceIdForNewsImagePlaceholder(topic: String): Int {
        return when (topic) {
            "technology" -> R.drawable.cdo_news_technology
            "health" -> R.drawable.cdo_news_health
            "business" -> R.drawable.cdo_news_business
            "nation" -> R.drawable.cdo_news_nation

            "sports" -> R.drawable.cdo_news_sport
            "world" -> R.drawable.cdo_news_world
            "breaking-news" -> R.drawable.cdo_news_breakingnews

            "entertainment" -> R.drawable.cdo_news_entertainment
            "science" -> R.drawable.cdo_news_science

            else -> R.drawable.cdo_news_generic
        }
    }

    fun stringToUnixTime(dateTimeString: String?): Long {
        if (dateTimeString == null) return 0L
        // Locale.US fixes the digit and parsing rules; the text is read in the device's default
        // time zone. Null and unparseable input both give 0.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return try {
            val unixTime = formatter.parse(dateTimeString)
            unixTime?.time ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Returns null when the icon lookup throws.
     */
    fun getAppIconDrawable(context: Context): Drawable? {
        return try {
            context.packageManager.getApplicationIcon(context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Unlike getApplicationName, this keeps any '#' in the label and falls back to "Unknown" when
     * the package lookup fails.
     */
    fun getAppName(context: Context): String {
        val packageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null
        val applicationName: String
        try {
            applicationInfo = packageManager.getApplicationInfo(context.applicationInfo.packageName, 0)

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        applicationName = (if (applicationInfo != null) {
            packageManager.getApplicationLabel(applicationInfo)
        } else {
            "Unknown"
        }) as String


        return applicationName
    }

    fun launchHostApp(context: Context, callLocation: String) {
        try {
            val packageManager = context.packageManager
            // The launch intent is null when the host has no launcher activity, and then nothing
            // starts; the "location" extra passes callLocation to the host.
            packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                it.putExtra("location", callLocation)
                context.startActivity(it)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps card order, which getZoneNameForCard needs to rank ad cards by position.
     */
    fun cardListToTypeList(cardList: List<ExpandedAftercallCard>): List<ExpandedAftercallCardTypes> {
        return cardList.map { it.type }
    }

    // Ad cards after the first one get a numbered zone name, e.g. "zone_2"
    fun getZoneNameForCard(cardTypeList: List<ExpandedAftercallCardTypes>, index: Int, defaultZoneName: String): String {
        // Gathers the positions of ad cards; the card's rank among them picks the suffix. For
        // types [AD, NEWS, AD, AD] and index 3, the positions are [0, 2, 3], the rank is 2 and the
        // result is defaultZoneName + "_3".
        val indexList = cardTypeList.indices.filter {
            cardTypeList[it] == ExpandedAftercallCardTypes.AD_CARD
        }
        val indexOfCardInList = indexList.indexOf(index)

        if (indexList.isEmpty()) return defaultZoneName
        if (indexList.size <= 1) return defaultZoneName
        // Rank 0 is the first ad card, and -1 means the index is not an ad card; both keep the
        // default name.
        if (indexOfCardInList <= 0) return defaultZoneName

        return defaultZoneName + "_${indexOfCardInList + 1}"
    }


}
