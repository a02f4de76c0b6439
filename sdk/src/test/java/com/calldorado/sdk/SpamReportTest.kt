/*
 * Checks that sendNumberIsSpam sends a report only once the host's app key and token are in its
 * manifest meta-data, and that the report carries the number and both keys.
 */
package com.calldorado.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpamReportTest {

    @Test
    fun aReportNeedsTheHostKeys() {
        val backend = startSdk()
        // Without the app key and token nothing is sent.
        Calldorado.sendNumberIsSpam(app, "+4511111111")
        setHostKeys("app-key", "token")
        Calldorado.sendNumberIsSpam(app, "+4522222222")
        waitFor { backend.spamReports.isNotEmpty() }
        // The pause leaves time for a late first report to arrive, so single() proves the keyless
        // report was never sent.
        Thread.sleep(200)

        val report = backend.spamReports.single()
        assertEquals("+4522222222", report.get("inputNumber").asString)
        assertEquals("app-key", report.get("appKey").asString)
        assertEquals("token", report.get("apiToken").asString)
        backend.close()
    }
}
