package com.calldorado.sdk.services

import com.calldorado.ads.adsapi.AdsAPI

// Preload listener that relies entirely on the default callbacks of AdRequestListener
class PreloadAdRequestListener : AdsAPI.AdRequestListener
