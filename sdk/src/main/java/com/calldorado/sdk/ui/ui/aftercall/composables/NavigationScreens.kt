/*
 * Defines the route strings for the five aftercall screens. Each screen is a singleton object, so
 * a route is compared by its fixed string.
 */
package com.calldorado.sdk.ui.ui.aftercall.composables

sealed class NavigationScreens(val route: String) {
    object LightAftercallScreen : NavigationScreens("light_aftercall")
    object ExpandedAftercallScreen : NavigationScreens("expanded_aftercall")
    object WeatherExpandedScreen : NavigationScreens("expanded_weather")
    object NewsExpandedScreen : NavigationScreens("expanded_news")
    object NewsDetailedExpandedScreen : NavigationScreens("expanded_detailed_news")
}
