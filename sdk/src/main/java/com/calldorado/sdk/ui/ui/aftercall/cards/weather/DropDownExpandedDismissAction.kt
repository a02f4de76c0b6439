/*
 * Collapses a dropdown when invoked by setting its shared expanded flag to false.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.runtime.MutableState

class DropDownExpandedDismissAction(private val expandedState: MutableState<Boolean>) :
    () -> Unit {

    override fun invoke() {
        expandedState.value = false
    }
}
