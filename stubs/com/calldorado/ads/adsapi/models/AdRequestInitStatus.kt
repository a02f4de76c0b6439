/*
 * Stand-in for the ad library's request statuses (see AdsAPI).
 */
package com.calldorado.ads.adsapi.models

enum class AdRequestInitStatus {
    UN_INITIALIZED,
    REQUEST_ERROR,
    WATERFALL_NO_CONFIG,
    WATERFALL_NO_NETWORK,
    WATERFALL_STARTED,
    WATERFALL_RUNNING,
    AD_AVAILABLE,
    CACHED_AD_AVAILABLE
}
