/*
 * Stand-in for the ad library's AdsUtils (see AdsAPI): there is no advertising-ID provider here,
 * and the stand-in ads have no log of their own to switch.
 */
package com.calldorado.base

import android.content.Context

object AdsUtils {
    fun doesAdvertiserIdExist(context: Context): Boolean = false

    fun enableCLogging(context: Context, enable: Boolean) {}
}
