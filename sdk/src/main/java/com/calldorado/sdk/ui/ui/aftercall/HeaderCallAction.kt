package com.calldorado.sdk.ui.ui.aftercall

import android.content.Context
import androidx.compose.runtime.MutableState
import com.calldorado.sdk.ui.CallerIDActivity
import com.calldorado.sdk.ui.ui.aftercall.cards.ads.getActivity

/*
    Header action that calls the shown number when hosted in CallerIDActivity
*/
internal class HeaderCallAction(private val context: Context, private val callNumber: MutableState<String>) : () -> Unit {
    /**
     * Does nothing unless the context's activity is a CallerIDActivity, because the safe cast
     * yields null.
     */
    override fun invoke() {
        (context.getActivity() as? CallerIDActivity)?.makeACall(callNumber.value)
    }
}
