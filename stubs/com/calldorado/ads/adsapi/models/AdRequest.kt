/*
 * Stand-in for the ad library's request models (see AdsAPI): a request, its waterfall and the
 * loader that delivered its ad.
 */
package com.calldorado.ads.adsapi.models

import com.calldorado.base.views.CAdView

class AdRequest(
    val waterfallId: String,
    val waterfallObj: Waterfall,
    var adRequestInitStatus: AdRequestInitStatus
) {
    var adView: CAdView? = null
    var adLoader: AdLoader? = null
}

class Waterfall {
    var isPaused = false
    var currentIndex = 0
    var message = ""
    var waterfallTotalTime = 0L
    var waterfallRunningTime = 0L
}

class AdLoader(val adProvider: String, val adKey: String, val adProviderName: String)
