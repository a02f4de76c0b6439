/*
 * Checks sendStat. The name, the type and the string extras reach the backend together with the
 * client key. A stat sent without extras arrives with an empty extras object.
 */
package com.calldorado.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatTest {

    @Test
    fun sendStatReachesTheBackendWithItsExtras() {
        val backend = startSdk()
        // Only the k extra is asserted; the entry with a null value only has to not stop the stat
        // from being sent.
        Calldorado.sendStat("x", "y", hashMapOf("k" to "v", "empty" to null))
        Calldorado.sendStat("plain", "z")
        waitFor { backend.stats("x").isNotEmpty() && backend.stats("plain").isNotEmpty() }

        val stat = backend.stats("x").single()
        assertEquals("y", stat.get("type").asString)
        assertEquals("v", stat.getAsJsonObject("extras").get("k").asString)
        assertEquals(CalldoradoApplication.doraClientKey, stat.get("clientKey").asString)
        assertEquals(0, backend.stats("plain").single().getAsJsonObject("extras").size())
        backend.close()
    }
}
