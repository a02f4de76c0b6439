/*
 * Handles a dropdown item pick: it stores the chosen unit index in the view model, reports the
 * same index to the caller, and then closes the dropdown.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.runtime.MutableState

class DropDownItemSelectAction(
    private val viewModel: WeatherViewModel,
    private val index: Int,
    private val onSelectionChanged: (Int) -> Unit,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        viewModel.setWeatherUnits(index)
        onSelectionChanged(index)
        expandedState.value = false
    }
}
