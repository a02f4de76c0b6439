@file:OptIn(ExperimentalAnimationApi::class, ExperimentalComposeUiApi::class, ExperimentalMaterialApi::class)

package com.calldorado.example

import android.Manifest
import android.app.Application
import android.content.Intent
import android.provider.CallLog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.contentValuesOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import com.calldorado.sdk.Calldorado
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.standin.StandInBackend
import com.calldorado.standin.StandInCallLog
import com.google.gson.JsonParser
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An example host app: it points the SDK at the stand-in backend on this machine and starts it.
 * WorkManager, which the SDK schedules its daily report with, starts on demand with this app's
 * configuration.
 */
class ExampleHostApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration = Configuration.Builder().build()

    val backend = StandInBackend(JsonParser.parseString("""{"cdo_aftercall": {"aftercall_type": "ONLY_LIGHT"}}""").asJsonObject)

    override fun onCreate() {
        super.onCreate()
        PreferencesManager(this).saveValue("cdo_api_url", backend.url)
        println("startCalldorado: " + Calldorado.startCalldorado(this))
    }
}

/**
 * Runs the example host on Robolectric's Android: shows the aftercall and the settings, launches
 * the activity each call starts, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleHostApplication::class, qualifiers = "w411dp-h1600dp")
class ExampleHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<ExampleHostApplication>()
        // The phone: one call in its call log, which the user lets the app read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        Robolectric.setupContentProvider(StandInCallLog::class.java, CallLog.AUTHORITY).insert(
            CallLog.Calls.CONTENT_URI,
            contentValuesOf(CallLog.Calls.NUMBER to "+45 12 34 56 78", CallLog.Calls.CACHED_NAME to "Ann Lee")
        )

        Calldorado.showAftercall(app)
        show(shadowOf(app).nextStartedActivity)
        // The host's own screen, where the user asks for the settings.
        val hostActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        Calldorado.showSettings(hostActivity)
        show(shadowOf(hostActivity).nextStartedActivity)
        app.backend.close()
    }

    private fun show(intent: Intent) {
        ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
            compose.waitUntil(10_000) { "Loading…" !in screenTexts(scenario) }
            println("== ${intent.component?.shortClassName}")
            screenTexts(scenario).forEach { println("   $it") }
        }
    }

    private fun screenTexts(scenario: ActivityScenario<android.app.Activity>): List<String> {
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        val viewTexts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView) viewTexts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        scenario.onActivity { walk(it.window.decorView) }
        return texts + viewTexts
    }
}
