/*
 * Relays ad waterfall and ad events from the ads API into Compose state and a view model shared
 * with the aftercall screen. A successful waterfall passes the held request and the shared states
 * to loadAdFromAdRequest. Failure, error or cancellation flags the card to remove itself while no
 * ad has been grabbed. Clicks record a flag and a time on the view model and send a stat named
 * after the ad provider. A view is counted at most once per view model, guarded by isAdViewed.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.ads

import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import com.calldorado.ads.adsapi.AdsAPI
import com.calldorado.ads.adsapi.models.AdRequest
import com.calldorado.base.views.CAdView
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import kotlin.jvm.internal.Ref

/**
 * The request is read through a Ref rather than taken as a value, so the caller can set or replace
 * it after this listener is built. A null element means a successful waterfall loads nothing.
 */
class AdRequestListenerImpl(
    private val adRequestObj: Ref.ObjectRef<AdRequest?>,
    private val hasGrabbedAd: MutableState<Boolean>,
    private val adView: MutableState<CAdView?>,
    private val ad: MutableState<ViewGroup?>,
    private val isLoading: MutableState<Boolean>,
    private val zoneToLoad: String?,
    private val shouldSelfDestruct: MutableState<Boolean>,
    private val viewModel: CDOViewModel,
) : AdsAPI.AdRequestListener {
    override fun onWaterfallSuccess(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onWaterfallSuccess(adRequest, mapPayload)
        // Loads only while hasGrabbedAd is false and a request object is set, using the "post"
        // label.
        if (!hasGrabbedAd.value) {
            adRequestObj.element?.let { loadAdFromAdRequest(adView, ad, isLoading, hasGrabbedAd, zoneToLoad, adRequestObj, it, "post") }
        }
    }

    override fun onWaterfallFailed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onWaterfallFailed(adRequest, mapPayload)
        // Failure, error and cancel all set shouldSelfDestruct, unless an ad is already held.
        if (!hasGrabbedAd.value) {
            shouldSelfDestruct.value = true
        }
    }

    override fun onWaterfallError(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onWaterfallError(adRequest, mapPayload)
        if (!hasGrabbedAd.value) {
            shouldSelfDestruct.value = true
        }
    }

    override fun onWaterfallCancelled(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onWaterfallCancelled(adRequest, mapPayload)
        if (!hasGrabbedAd.value) {
            shouldSelfDestruct.value = true
        }
    }

    override fun onAdClicked(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onAdClicked(adRequest, mapPayload)
        viewModel.ACAdClicked = true
        viewModel.aftercallAdClickTimeStamp = System.currentTimeMillis()
        // A loader with no provider sends "clicked_unknown".
        CalldoradoApplication.sendFirebaseStatIfPossible("ad_clicked", "clicked_" + (adRequest.adLoader?.adProvider ?: "unknown"))
    }

    override fun onAdViewed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
        super.onAdViewed(adRequest, mapPayload)
        // Later onAdViewed calls on the same view model are ignored, so the show counter rises at
        // most once.
        if (!viewModel.isAdViewed) {
            viewModel.isAdViewed = true
            CalldoradoApplication.sendFirebaseStatIfPossible("ac_ad_shown", "shown_and_counter_ok")
            viewModel.increaseShowCounter()
        }
    }

}
