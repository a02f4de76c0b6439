/*
 * Requests an ad for one zone as soon as it is built, and turns the request's immediate status and
 * later waterfall callbacks into the adLoadingState flow that the screen observes. Each AdRequest
 * goes to processAdRequestResult, which shows a cached ad at once and a fresh ad only for
 * post-load, then sends one status stat. Later callbacks show a post-load ad, publish Fail, react
 * to clicks according to the configured behaviour, or count the first view. The flags
 * isAdConsumed, isAdReload and isActivityFillSent, together with the current mCadView, are shared
 * across these paths. View resume, pause and destroy only happen after
 * setObserverToActivityLifecycle is called.
 */
package com.calldorado.sdk.ads

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.calldorado.ads.adsapi.AdsAPI
import com.calldorado.ads.adsapi.models.AdRequest
import com.calldorado.ads.adsapi.models.AdRequestInitStatus
import com.calldorado.base.views.CAdView
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.di.SdkKoinComponent
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

/**
 * Loads and show ads in AC
 *
 * @param context                 The context of the AC screen
 * @param zoneToLoad              The zone for which ad will be loaded
 * @param isPostLoad              True if the ad is shown as soon as the waterfall delivers it
 * @param canUseCache             True if cached ads are allowed to be shown
 */
class AftercallAdLoader(
    val context: Context,
    val zoneToLoad: String,
    private val isPostLoad: Boolean,
    canUseCache: Boolean
) : SdkKoinComponent {

    private val TAG = AftercallAdLoader::class.simpleName
    /**
     * Starts as Loading and is written only by this class. Success, PermanentOverlay,
     * PermanentSpinner or Fail replace it later.
     */
    private val _adLoadingState
            = MutableStateFlow<AdLoadingState>(AdLoadingState.Loading)
    private val configController: ConfigController by inject()
    private val mViewModel: CDOViewModel by inject()

    /**
     * Read once at construction, so config changes made afterwards do not affect clicks on this
     * loader.
     */
    private val adClickBehaviour = configController.getAdClickBehaviour()
    val adLoadingState: StateFlow<AdLoadingState> = _adLoadingState
    /**
     * Set once a view has been published. While true, failures and post-load successes are
     * ignored, and only a LOAD_NEW click clears it.
     */
    private var isAdConsumed = false
    /**
     * Set by a LOAD_NEW click. It stops loadAd from clearing isActivityFillSent and labels the
     * start stat as a reload.
     */
    private var isAdReload = false
    /**
     * Makes the activity fill stat go out at most once per load cycle.
     */
    private var isActivityFillSent = false
    private var mCadView: CAdView? = null
    /**
     * A cached ad is used only when both the caller and the remote config allow it.
     */
    private var isCacheAllowed: Boolean =
        (canUseCache && configController.isAdCacheAllowedFromDora())

    private val adRequestListenerObj = object : AdsAPI.AdRequestListener {

        // A pre-load loader does not display the ad here, and a post-load ad is dropped once
        // another ad has been consumed.
        override fun onWaterfallSuccess(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
            super.onWaterfallSuccess(adRequest, mapPayload)
            if (!isAdConsumed && isPostLoad) {
                loadAdFromAdRequest(adRequest, "post")
            }
        }

        override fun onWaterfallFailed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
            super.onWaterfallFailed(adRequest, mapPayload)
            // Like the error and cancel callbacks, this has no visible effect once an ad has been
            // shown.
            changeStateToFail()
        }

        override fun onWaterfallError(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
            super.onWaterfallError(adRequest, mapPayload)
            changeStateToFail()
        }

        override fun onWaterfallCancelled(
            adRequest: AdRequest,
            mapPayload: HashMap<String, String>
        ) {
            super.onWaterfallCancelled(adRequest, mapPayload)
            changeStateToFail()
        }

        override fun onAdClicked(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
            super.onAdClicked(adRequest, mapPayload)
            mViewModel.saveAdClick()
            mViewModel.ACAdClicked = true
            mViewModel.aftercallAdClickTimeStamp = System.currentTimeMillis()
            // When the request has no loader, the click stat is recorded as clicked_unknown.
            val providerName = adRequest.adLoader?.adProvider ?: "unknown"
            CalldoradoApplication.sendFirebaseStatIfPossible(
                "ad_clicked",
                "clicked_${providerName}"
            )

            // Any other behaviour value leaves the ad and the state as they are.
            when (adClickBehaviour) {
                ConfigController.AftercallAdClickBehaviour.PERMANENT_OVERLAY -> {
                    // The overlay wraps the current ad view and is skipped when there is none, but
                    // the overlay stat is sent either way.
                    mCadView?.getView()?.let {
                        _adLoadingState.value =
                            AdLoadingState.PermanentOverlay(
                                it
                            )
                    }
                    CalldoradoApplication.sendStat("ad_limit_overlay_show", "CDO_STAT_V7_AD")
                }
                ConfigController.AftercallAdClickBehaviour.PERMANENT_SPINNER -> {
                    _adLoadingState.value = AdLoadingState.PermanentSpinner
                }
                // Clearing isAdConsumed lets the new request publish Success or Fail again.
                // isAdReload keeps the earlier fill report from being sent a second time.
                ConfigController.AftercallAdClickBehaviour.LOAD_NEW -> {
                    isAdReload = true
                    isAdConsumed = false
                    loadAd()
                }
                else -> {
                }
            }
        }

        // isAdViewed lives on the shared view model, so the show counter rises only once even if
        // this callback repeats or several loaders report a view.
        override fun onAdViewed(adRequest: AdRequest, mapPayload: HashMap<String, String>) {
            super.onAdViewed(adRequest, mapPayload)
            mViewModel.apply {
                if (!isAdViewed) {
                    isAdViewed = true
                    CalldoradoApplication.sendFirebaseStatIfPossible(
                        "ac_ad_shown",
                        "shown_and_counter_ok"
                    )
                    increaseShowCounter()
                }
            }
        }
    }

    /**
     * Acts on whichever view is current when the event arrives; views that were replaced have
     * already been destroyed.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            mCadView?.onResume()
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            mCadView?.onPause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            mCadView?.destroy()
        }
    }

    /**
     * Placed after the listener and observer properties, because Kotlin initializes members in
     * declaration order and loadAd needs adRequestListenerObj to exist.
     */
    init {
        loadAd()
    }

    fun setObserverToActivityLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * On a first load the fill flag is cleared. After a LOAD_NEW click it stays true, so the
     * reload sends no second cdo_ad_activity_fill.
     */
    private fun loadAd() {
        if (!isAdReload) {
            isActivityFillSent = false
        }
        val adRequest = AdsAPI.loadAd(
            context,
            zoneToLoad,
            CalldoradoApplication.lastCallId,
            isCacheAllowed,
            adRequestListenerObj
        )

        // A null request publishes no state and sends no stat, so the flow stays at Loading until
        // a callback arrives.
        adRequest?.let { processAdRequestResult(it, zoneToLoad) }
    }

    /**
     * Picks a stat name from the init status and shows an ad only for the available cases. For
     * example, WATERFALL_STARTED after a LOAD_NEW click gives cdo_ad_reload_started, even for a
     * post-load loader.
     */
    private fun processAdRequestResult(adRequest: AdRequest, zoneToLoad: String) {
        var message = "no message"
        val status = when (adRequest.adRequestInitStatus) {
            AdRequestInitStatus.CACHED_AD_AVAILABLE -> {
                // Cached ads are shown for both pre-load and post-load loaders.
                loadAdFromAdRequest(adRequest, "cached")
                "cdo_waterfall_cached_available"
            }
            AdRequestInitStatus.AD_AVAILABLE -> {
                // A pre-load loader only reports a fresh ad and does not display it.
                if (isPostLoad) {
                    loadAdFromAdRequest(adRequest, "fresh")
                }
                "cdo_waterfall_fresh_available"
            }
            AdRequestInitStatus.WATERFALL_STARTED -> {
                if (isAdReload) "cdo_ad_reload_started" else if (isPostLoad)
                    "cdo_ad_postload_started" else "cdo_ad_preload_started"
            }
            AdRequestInitStatus.WATERFALL_NO_CONFIG -> {
                message = "no config"
                "cdo_waterfall_error"
            }
            AdRequestInitStatus.WATERFALL_NO_NETWORK -> {
                // A no-network status that is not paused sends an empty message rather than "no
                // message".
                message = if (adRequest.waterfallObj.isPaused) {
                    "waterfall paused"
                } else {
                    ""
                }
                "cdo_waterfall_no_network"
            }
            AdRequestInitStatus.WATERFALL_RUNNING -> {
                "cdo_waterfall_already_started"
            }
            AdRequestInitStatus.UN_INITIALIZED -> {
                message = "uninitializes"
                "cdo_waterfall_error"
            }
            AdRequestInitStatus.REQUEST_ERROR -> {
                message = "request error"
                "cdo_waterfall_error"
            }
            else -> {
                message = "loadAd did not return"
                "cdo_waterfall_error"
            }
        }

        // When the request has no loader, the key and provider are sent as empty strings.
        val adKey = adRequest.adLoader?.adKey ?: ""
        val adProviderName = adRequest.adLoader?.adProviderName ?: ""
        val mapEvent = hashMapOf<String, String>()
        mapEvent["call_id"] = CalldoradoApplication.lastCallId
        mapEvent["zone"] = zoneToLoad
        mapEvent["waterfall_id"] = adRequest.waterfallId
        // Here loadtype is postload or preload, while the fill stat uses the cached, fresh or post
        // label passed to loadAdFromAdRequest.
        mapEvent["loadtype"] = if (isPostLoad) "postload" else "preload"
        mapEvent["message"] = message
        mapEvent["waterfall_index"] = adRequest.waterfallObj.currentIndex.toString()
        mapEvent["waterfall_message"] = adRequest.waterfallObj.message
        mapEvent["waterfall_time_total"] = adRequest.waterfallObj.waterfallTotalTime.toString()
        mapEvent["waterfall_time_running"] = adRequest.waterfallObj.waterfallRunningTime.toString()
        mapEvent["ad_key"] = adKey
        mapEvent["provider"] = adProviderName

        CalldoradoApplication.sendStat(status, "CDO_STAT_V7_AD", mapEvent)
    }

    /**
     * Sends the fill stat only once per load cycle, and only from loadAdFromAdRequest after a view
     * has been published.
     */
    private fun reportActivityFill(
        adRequest: AdRequest,
        loadTypeStr: String = "",
        zoneToLoad: String
    ) {
        if (!isActivityFillSent) {
            val adKey = adRequest.adLoader?.adKey ?: ""
            val adProviderName = adRequest.adLoader?.adProviderName ?: ""
            val mapEvent = hashMapOf<String, String>()
            mapEvent["call_id"] = CalldoradoApplication.lastCallId
            mapEvent["zone"] = zoneToLoad
            mapEvent["waterfall_id"] = adRequest.waterfallId
            mapEvent["loadtype"] = loadTypeStr
            mapEvent["waterfall_index"] = adRequest.waterfallObj.currentIndex.toString()
            // Always sent empty here, unlike the status stat, which copies the waterfall message.
            mapEvent["waterfall_message"] = ""
            mapEvent["waterfall_time_total"] = adRequest.waterfallObj.waterfallTotalTime.toString()
            mapEvent["waterfall_time_running"] =
                adRequest.waterfallObj.waterfallRunningTime.toString()
            mapEvent["ad_key"] = adKey
            mapEvent["provider"] = adProviderName

            CalldoradoApplication.sendStat(
                "cdo_ad_activity_fill",
                "CDO_STAT_V7_AD", mapEvent
            )
            isActivityFillSent = true
        }
    }

    /**
     * Any exception is logged and swallowed, so the state and flags keep their earlier values.
     */
    private fun loadAdFromAdRequest(adRequest: AdRequest, loadTypeStr: String = "") {
        CLog.d(TAG, "loadAdFromAdRequest")
        try {
            CLog.d(TAG, "setting adView")
            val view = adRequest.adView
            // With a null adView, the state and the current view stay unchanged.
            if (view == null) {
                CLog.d(TAG, "adView is null")
            } else {
                CLog.d(TAG, "adView is NOT null")
                // A replaced view is destroyed, so the lifecycle observer drives the latest view
                // only.
                mCadView?.takeIf { it !== view }?.destroy()
                mCadView = view
                // When the new CAdView returns no Android view, it still replaces the old one, but
                // no Success is published and the ad is not marked consumed.
                mCadView?.getView()?.let { adView ->
                    _adLoadingState.value = AdLoadingState.Success(adView)
                    reportActivityFill(adRequest, loadTypeStr, zoneToLoad)
                    // Marked consumed only once an ad is shown, so later failures no longer
                    // publish Fail.
                    if (!isAdConsumed) {
                        isAdConsumed = true
                    }
                }
            }
        } catch (e: Exception) {
            CLog.d(TAG, "loadAdFromAdRequest Exception ${e.message}")
        }
    }

    /**
     * Once an ad is shown, a later failure does not hide it.
     */
    private fun changeStateToFail() {
        if (!isAdConsumed) {
            _adLoadingState.value = AdLoadingState.Fail
        }
    }
}
