/*
 * States an ad loader publishes through its state flow. Only Success and PermanentOverlay carry
 * the loaded ad view.
 */
package com.calldorado.sdk.ads

import android.view.ViewGroup

sealed class AdLoadingState {
    object PermanentSpinner : AdLoadingState()
    object Loading : AdLoadingState()
    object Fail : AdLoadingState()
    //we show it in overlay
    data class PermanentOverlay(val ad: ViewGroup) : AdLoadingState()
    data class Success(val ad: ViewGroup) : AdLoadingState()
}
