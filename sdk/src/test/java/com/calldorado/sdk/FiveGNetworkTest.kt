/*
 * Checks checkFor5GNetwork through Robolectric's TelephonyManager shadow. It must answer true for
 * an NR data network, false once the phone state permission is withdrawn, and false for LTE.
 */
package com.calldorado.sdk

import android.content.Context
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FiveGNetworkTest {

    /**
     * The result stays null unless the callback ran before checkFor5GNetwork returned, so the
     * equality checks also prove the answer is given synchronously.
     */
    private fun check5G(): Boolean? {
        var result: Boolean? = null
        Calldorado.checkFor5GNetwork(app) { result = it }
        return result
    }

    @Test
    fun trueOnlyOnAnNrDataNetworkThatMayBeRead() {
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR)
        assertEquals(true, check5G())
        // The network type cannot be read without the phone state permission.
        telephony.setReadPhoneStatePermission(false)
        assertEquals(false, check5G())
        telephony.setReadPhoneStatePermission(true)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(false, check5G())
    }
}
