package com.calldorado.sdk

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun updateConfigFetchesWhatGetAppConfigReturns() {
        val backend = startSdk()
        backend.config = JsonParser.parseString(
            """{"cdo_app": {"flag": true, "name": "green", "count": 7, "big": 12345678901}, "other": {"absent": 1}}"""
        ).asJsonObject
        Calldorado.updateConfig()
        waitFor { Calldorado.getAppConfig("name", "") == "green" }

        assertEquals(true, Calldorado.getAppConfig("flag", false))
        assertEquals(7, Calldorado.getAppConfig("count", 0))
        assertEquals(12345678901L, Calldorado.getAppConfig("big", 0L))
        // Absent keys, and keys of other groups, give the default.
        assertEquals(5, Calldorado.getAppConfig("absent", 5))
        assertEquals("none", Calldorado.getAppConfig("started", "none"))
        // A value that is not of the asked type gives the type's zero value.
        assertEquals(0, Calldorado.getAppConfig("name", 5))
        backend.close()
    }
}
