@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.provider.CallLog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.standin.StandInBackend
import com.calldorado.standin.StandInCallLog
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The tests' host app. Each test class runs in a JVM of its own, so each starts the SDK afresh.
 */
class TestHostApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
}

val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * Starts the stand-in backend serving config, points the SDK at it, starts the SDK and waits for
 * the config to be in.
 */
fun startSdk(config: String = """{"cdo_app": {"started": true}}"""): StandInBackend {
    val backend = StandInBackend(JsonParser.parseString(config).asJsonObject)
    PreferencesManager(app).saveValue("cdo_api_url", backend.url)
    assertTrue(Calldorado.startCalldorado(app))
    val (group, values) = backend.config.entrySet().first()
    val key = values.asJsonObject.keySet().first()
    waitFor { CalldoradoApplication.getDoraConfig(group, key, "") != "" }
    return backend
}

/**
 * Runs the main looper until done() holds, for work the SDK hands to other threads.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Gives the host app the keys of its manifest's meta-data.
 */
fun setHostKeys(appKey: String, apiToken: String) {
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
        Bundle().apply {
            putString("com.calldorado.sdk.AppKey", appKey)
            putString("com.calldorado.sdk.ApiToken", apiToken)
        }
}

/**
 * The phone's call log, with one call.
 */
fun addCall(number: String, name: String) {
    Robolectric.setupContentProvider(StandInCallLog::class.java, CallLog.AUTHORITY)
        .insert(CallLog.Calls.CONTENT_URI, contentValuesOf(CallLog.Calls.NUMBER to number, CallLog.Calls.CACHED_NAME to name))
}

/**
 * Opens the settings from a screen of the host app's own, as a host does.
 */
fun showSettings(): ActivityScenario<Activity> {
    Calldorado.showSettings(Robolectric.buildActivity(Activity::class.java).setup().get())
    return launchStarted()
}

/**
 * Launches the activity the SDK last asked Android to start.
 */
fun launchStarted(): ActivityScenario<Activity> = ActivityScenario.launch(shadowOf(app).nextStartedActivity)

/**
 * The TextViews of the activity's views, such as the ad's.
 */
fun ActivityScenario<Activity>.textViews(): List<TextView> {
    val views = mutableListOf<TextView>()
    fun walk(view: View) {
        if (view is TextView) views += view
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    onActivity { walk(it.window.decorView) }
    return views
}

fun ActivityScenario<Activity>.viewTexts(): List<String> = textViews().map { it.text.toString() }
