/*
 * Hosts the after-call UI. onCreate attaches the ad controller to this activity's lifecycle, sets
 * a preference flag and asks the shared view model to load the latest call. It then picks the
 * start route from the config and builds a NavHost with three destinations that all get that one
 * view model. The weather screen is pushed from either after-call screen and popped to go back.
 * makeACall opens the dialer for a number.
 */
package com.calldorado.sdk.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.calldorado.sdk.ads.AdController
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import com.calldorado.sdk.ui.ui.aftercall.ExpandedAftercall
import com.calldorado.sdk.ui.ui.aftercall.LightAftercall
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.ExpandedWeatherCard
import com.calldorado.sdk.ui.ui.aftercall.composables.NavigationScreens
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

/**
 * Fixed log tag string that identifies this activity's output.
 */
private const val TAG = "7.0_CallerIDActivity"

/**
 * The aftercall screen: light or expanded as the config says, and the expanded weather screen.
 */
class CallerIDActivity : ComponentActivity(), SdkKoinComponent {

    private val adController: AdController by inject()
    private val configController: ConfigController by inject()
    private val preferencesManager: PreferencesManager by inject()
    private val cdoViewModel: CDOViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adController.setObserverToActivityLifecycle(lifecycle)
        // Read by the daily DAU report, which counts the user as active.
        preferencesManager.saveValue("isACShownToday", true)
        // All three destinations get this same view model, so the call loaded here is the one each
        // screen reads.
        cdoViewModel.loadLatestCall(this)
        // Only ONLY_EXPANDED starts on the expanded screen; any other value falls back to the
        // light screen.
        val startScreen = when (configController.aftercallConfigControl()) {
            ConfigController.AftercallConfigControl.ONLY_EXPANDED -> NavigationScreens.ExpandedAftercallScreen
            else -> NavigationScreens.LightAftercallScreen
        }
        CLog.d(TAG, "showing ${startScreen.route}")
        setContent {
            val navController = rememberNavController()
            // Both after-call screens share this one lambda, so either can push the weather route
            // onto the back stack.
            val openWeather = { navController.navigate(NavigationScreens.WeatherExpandedScreen.route) }
            NavHost(navController, startDestination = startScreen.route) {
                composable(NavigationScreens.LightAftercallScreen.route) { LightAftercall(cdoViewModel, openWeather) }
                composable(NavigationScreens.ExpandedAftercallScreen.route) { ExpandedAftercall(cdoViewModel, openWeather) }
                composable(NavigationScreens.WeatherExpandedScreen.route) {
                    // Popping returns to whichever after-call screen was the start destination.
                    ExpandedWeatherCard(cdoViewModel) { navController.popBackStack() }
                }
            }
        }
    }

    fun makeACall(number: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; for
        // example "123" becomes tel:123.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }
}
