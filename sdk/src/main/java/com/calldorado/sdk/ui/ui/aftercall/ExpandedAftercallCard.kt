package com.calldorado.sdk.ui.ui.aftercall

/**
 * The cards of the expanded aftercall and of the expanded weather screen.
 */
enum class ExpandedAftercallCardTypes { AD_CARD, WEATHER_CARD, HOURLY_WEATHER_CARD, DAILY_WEATHER_CARD }

data class ExpandedAftercallCard(val type: ExpandedAftercallCardTypes)

enum class ExpandedCardScreens { EXPANDED_WEATHER_SCREEN }
