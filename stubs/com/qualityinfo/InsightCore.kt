/*
 * Stand-in for the data partner's InsightCore library: it only keeps whether it was started.
 */
package com.qualityinfo

import android.content.Context

object InsightCore {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun stop(context: Context) {
        initialized = false
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
