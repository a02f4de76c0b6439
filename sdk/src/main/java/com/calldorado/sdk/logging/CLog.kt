/*
 * Gates debug logging on one shared flag. d drops messages unless enableAll(true) was called on
 * the single instance getInstance returns, whatever context it is given.
 */
package com.calldorado.sdk.logging

import android.content.Context
import android.util.Log

/**
 * The SDK's log: messages reach android.util.Log only while logging is enabled.
 */
class CLog private constructor() {

    fun enableAll(enable: Boolean) {
        isEnabled = enable
    }

    companion object {
        @Volatile
        private var isEnabled = false
        private val instance = CLog()

        @JvmStatic
        fun getInstance(context: Context): CLog = instance

        @JvmStatic
        fun d(tag: String?, message: String) {
            if (isEnabled) {
                Log.d(tag, message)
            }
        }
    }
}
