/*
 * Stand-in for the ad library's AdsAPI: not an ad service. loadAd starts a "waterfall" that, on the
 * main thread, either delivers a plain placeholder ad view for the zone or fails for a zone it has
 * no ad for, and tells the listener, so that the SDK's ad code runs.
 */
package com.calldorado.ads.adsapi

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calldorado.ads.adsapi.models.AdLoader
import com.calldorado.ads.adsapi.models.AdRequest
import com.calldorado.ads.adsapi.models.AdRequestInitStatus
import com.calldorado.ads.adsapi.models.Waterfall
import com.calldorado.base.views.CAdView
import java.util.UUID

object AdsAPI {

    interface AdRequestListener {
        fun onWaterfallSuccess(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
        fun onWaterfallFailed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
        fun onWaterfallError(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
        fun onWaterfallCancelled(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
        fun onAdClicked(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
        fun onAdViewed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {}
    }

    /**
     * Zones this stand-in has no ad for: their waterfall fails.
     */
    val zonesWithoutFill: MutableSet<String> = mutableSetOf()

    fun loadAd(
        context: Context,
        zoneId: String?,
        aftercallId: String,
        allowCachedAdLoading: Boolean,
        adRequestListener: AdRequestListener
    ): AdRequest? {
        val started = SystemClock.elapsedRealtime()
        val request = AdRequest(UUID.randomUUID().toString(), Waterfall(), AdRequestInitStatus.WATERFALL_STARTED)
        val payload = hashMapOf("zone" to (zoneId ?: ""), "aftercall_id" to aftercallId)
        Handler(Looper.getMainLooper()).post {
            request.waterfallObj.waterfallTotalTime = SystemClock.elapsedRealtime() - started
            if (zoneId == null || zoneId in zonesWithoutFill) {
                request.waterfallObj.message = "no fill"
                adRequestListener.onWaterfallFailed(request, payload)
            } else {
                request.adLoader = AdLoader(adProvider = "standin", adKey = zoneId, adProviderName = "stand-in")
                request.adView = CAdView(placeholderAd(context, zoneId, request, payload, adRequestListener))
                adRequestListener.onWaterfallSuccess(request, payload)
            }
        }
        return request
    }

    // A solid box naming the zone; a tap on it is an ad click, and showing it an ad view.
    private fun placeholderAd(
        context: Context,
        zoneId: String,
        request: AdRequest,
        payload: HashMap<String, String>,
        listener: AdRequestListener
    ) = FrameLayout(context).apply {
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82))
        addView(TextView(context).apply {
            text = "Ad: $zoneId"
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setOnClickListener { listener.onAdClicked(request, payload) }
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = listener.onAdViewed(request, payload)
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}
