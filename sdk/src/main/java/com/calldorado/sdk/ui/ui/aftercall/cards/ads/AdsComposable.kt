/*
 * Renders an aftercall ad card in Compose, in two variants that both render nothing when the
 * remote "cdo_ads"/"noads" flag is set and show a shimmer while loading. The first AdsCard
 * collects a per-zone loader StateFlow from AdController and copies each AdLoadingState into local
 * flags. It calls selfDestruct on failure, for premium users or when a stored click-limit flag is
 * set. The second AdsCard starts one AdsAPI.loadAd request from a LaunchedEffect, reports its init
 * status as a stat, and fills shared MutableState holders through loadAdFromAdRequest or an
 * AdRequestListenerImpl. Once content is showing, it forwards the hosting activity's resume, pause
 * and destroy events (found via getActivity) to the CAdView.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.ads

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.DeveloperFeatureHandler
import com.calldorado.sdk.R
import com.calldorado.sdk.ads.AdController
import com.calldorado.sdk.ads.AdLoadingState
import com.calldorado.sdk.databinding.CdoAdContainerLayoutBinding
import com.calldorado.sdk.logging.CLog
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.AftercallConstants
import com.calldorado.sdk.ui.ui.shimmer.ShimmerAnimation
import com.calldorado.sdk.util.Constants
import com.calldorado.sdk.util.isTestDevice
import org.koin.androidx.compose.get
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.calldorado.ads.adsapi.AdsAPI
import com.calldorado.ads.adsapi.models.AdRequest
import com.calldorado.ads.adsapi.models.AdRequestInitStatus
import com.calldorado.base.views.CAdView
import com.calldorado.sdk.adevents.AdEvents
import com.calldorado.sdk.ui.ui.aftercall.AftercallConstants.cardElevation
import com.calldorado.sdk.ui.ui.aftercall.AftercallConstants.cardShape
import com.calldorado.sdk.ui.ui.aftercall.AftercallConstants.cardsMarginStartEnd
import com.calldorado.sdk.ui.ui.aftercall.AftercallConstants.cardsMarginTopBottom
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import kotlin.jvm.internal.Ref
import org.koin.core.context.GlobalContext

/**
 * Width-to-height ratio of the first AdsCard's container; aspectRatio derives height as width /
 * 1.2, so a 360dp wide card is 300dp tall, with the padding applied inside that box.
 */
const val AD_CONTAINER_ASPECT_RATIO = 1.2f

/**
 * Log tag used by every CLog call in this file.
 */
private const val TAG = "7.0_AdsComposable"

/**
 * State-driven variant: the ad and its loading state come only from the AdController's loader flow
 * for the zone, and this composable never starts a request itself.
 */
@ExperimentalComposeUiApi
@ExperimentalMaterialApi
@Composable
fun AdsCard(
    isExpandedAftercall: Boolean = false,
    padding: Dp = 10.dp,
    zone: String,
    selfDestruct: (() -> Unit)? = null
) {
    CLog.d(TAG, "AdsCard redrawn")
    // Checked before any state is created, so with ads disabled by config nothing is remembered
    // and no dependency is resolved.
    if (CalldoradoApplication.getDoraConfig("cdo_ads", "noads", false)) {
        return
    }
    // Remembered once, so a change to the logging or test-device setting only takes effect when
    // the card re-enters composition.
    val isDebugOn = remember {
        DeveloperFeatureHandler.shouldEnableLogging()
                || isTestDevice()
    }
    // In non-debug mode the permanent overlay is still laid out and clickable, just transparent.
    val overlayColor = when {
        isDebugOn -> colorResource(id = R.color.cdoOverlayColorInDebugMode)
        else -> Color.Transparent
    }
    val configController = get<ConfigController>()
    val adController = get<AdController>()
    val preferencesManager = get<PreferencesManager>()
    var ad: ViewGroup? by remember { mutableStateOf(null) }
    var isLoading by remember { mutableStateOf(true) }
    var showPermanentOverlay by remember { mutableStateOf(false) }
    // Read from the premium flag only at first composition and not reassigned in this function, so
    // a later premium change does not remove a card already shown.
    var shouldLoad by remember { mutableStateOf(value = !configController.isUserPremium) }
    // Read once from preferences; a limit reached while the card is on screen does not hide it
    // until it is composed again.
    val isAdClickLimitReached = remember { preferencesManager.getValue("is_ad_click_limit_reached", false) }
    var shouldSelfDestruct by remember { mutableStateOf(false) }
    // If no loader exists for the zone, nothing is collected, isLoading stays true and the card
    // keeps showing the shimmer.
    val loader = remember { adController.getAftercallAdLoaderStateFlow(zone) }

    loader?.let {
        // collectAsState recomposes the card on each emission, and the branches below copy the new
        // state into the remembered vars during that pass.
        val loadingState = it.collectAsState().value
        loadingState.run {
            when (this) {
                is AdLoadingState.Success -> {
                    // Success replaces the ad but never clears showPermanentOverlay, so once an
                    // overlay was shown it stays for later ads.
                    isLoading = false
                    ad = this.ad
                }

                is AdLoadingState.Loading -> {
                    // Loading does not clear ad; the shimmer simply takes precedence over it in
                    // the Card below.
                    isLoading = true
                }

                is AdLoadingState.Fail -> {
                    isLoading = false
                    // Fail only sets the flag; the self-destruct check further down acts on it in
                    // the same pass.
                    shouldSelfDestruct = true
                }

                is AdLoadingState.PermanentOverlay -> {
                    // PermanentOverlay still shows its ad, with a click-absorbing overlay drawn
                    // over it.
                    ad = this.ad
                    isLoading = false
                    showPermanentOverlay = true
                }

                is AdLoadingState.PermanentSpinner -> {
                    // PermanentSpinner keeps the shimmer like Loading.
                    isLoading = true
                }
            }
        }
    }

    // Any one of the three conditions removes the card: the caller's callback runs, if one was
    // given, and nothing is drawn.
    if (shouldSelfDestruct || !shouldLoad || isAdClickLimitReached) {
        selfDestruct?.invoke()
        return
    }

    // With isExpandedAftercall the shared card margins are used; otherwise the padding argument,
    // with a doubled bottom, so the default 10.dp gives 10/10/10/20 dp.
    val modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(AD_CONTAINER_ASPECT_RATIO)
        .padding(
            start = if (isExpandedAftercall) AftercallConstants.cardsMarginStartEnd else padding,
            top = if (isExpandedAftercall) AftercallConstants.cardsMarginTopBottom else padding,
            end = if (isExpandedAftercall) AftercallConstants.cardsMarginStartEnd else padding,
            bottom = if (isExpandedAftercall) AftercallConstants.cardsMarginTopBottom else padding * 2
        )
    Card(
        modifier = modifier,
        shape = AftercallConstants.cardShape,
        backgroundColor = colorResource(R.color.cdoAfterCallAdBackgroundColor),
        elevation = AftercallConstants.cardElevation
    ) {
        if (isLoading) {
            ShimmerAnimation()
        } else {
            if (ad != null) {
                Box(contentAlignment = Alignment.Center) {
                    // The update block runs after inflation and again on recompositions that read
                    // changed state, re-parenting the current ad view into the binding's
                    // adContainer each time.
                    AndroidViewBinding(
                        CdoAdContainerLayoutBinding::inflate,
                        Modifier.padding(padding)
                    ) {
                        ad?.let { adView ->
                            if (adContainer.childCount > 0) {
                                adContainer.removeAllViews()
                            }
                            // Detach the ad view from any previous parent before adding it here
                            (adView.parent as? ViewGroup)?.removeAllViews()
                            adContainer.addView(adView)
                        }
                    }
                }
            }
            // Declared after the ad box, so it is drawn over the ad; its click handler only sends
            // a stat, and indication = null suppresses any ripple.
            if (showPermanentOverlay) {
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                CalldoradoApplication.sendStat("ad_limit_overlay_click", "CDO_STAT_V7_AD")
                            }
                        )
                        .fillMaxWidth()
                        .background(overlayColor)
                )
            }
        }
    }
}

/**
 * Request-driven variant: it starts its own AdsAPI.loadAd request for zoneToLoad and passes
 * viewModel on to the listener that receives later request results.
 */
@ExperimentalComposeUiApi
@ExperimentalMaterialApi
@Composable
fun AdsCard(
    viewModel: CDOViewModel,
    isExpandedAftercall: Boolean = false,
    padding: Dp = 10.dp,
    zoneToLoad: String? = Constants.ZONE_LIGHT_AFTERCALL
) {
    CLog.d(TAG, "AdsCard redrawn")

    if (CalldoradoApplication.getDoraConfig(
            "cdo_ads",
            "noads",
            false
        )
    ) return

    val context = LocalContext.current
    // Resolved once from Koin's root scope and kept across recompositions by remember.
    val configController =
        remember { GlobalContext.get().scopeRegistry.rootScope.get<ConfigController>() }
    val adEventsHandler = remember { GlobalContext.get().scopeRegistry.rootScope.get<AdEvents>() }
    // These are kept as MutableState objects, not delegated vars, because loadAdFromAdRequest and
    // the listener write them from outside this composable.
    val adView = remember { mutableStateOf<CAdView?>(null) }
    val ad = remember { mutableStateOf<ViewGroup?>(null) }
    val hasLoaded = remember { mutableStateOf(false) }
    val hasGrabbedAd = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val shouldLoad = remember { mutableStateOf(!configController.isUserPremium) }
    val lifecycleAttached = remember { mutableStateOf(false) }
    val shouldSelfDestruct = remember { mutableStateOf(false) }

    // Not remembered, so each pass creates a fresh Ref; the LaunchedEffect lambda and its listener
    // keep the instance from the pass that started them.
    val adRequestObj = Ref.ObjectRef<AdRequest?>()

    if (!shouldSelfDestruct.value && shouldLoad.value) {

        CLog.d(TAG, "hasLoaded = ${hasLoaded.value}")
        CLog.d(TAG, "isLoading = ${isLoading.value}")
        CLog.d(TAG, "lifecycleAttached = ${lifecycleAttached.value}")

        // hasLoaded is flipped right after the effect is declared, so later passes skip this block
        // and no second request is started from this card.
        if (!hasLoaded.value) {
            LaunchedEffect(Unit) {
                // The listener gets the same Ref and state holders that loadAdFromAdRequest
                // writes, so results it receives can update this card.
                val adRequestListenerObj = AdRequestListenerImpl(adRequestObj, hasGrabbedAd, adView, ad, isLoading, zoneToLoad, shouldSelfDestruct, viewModel)

                CalldoradoApplication.sendStat(
                    "cdo_ad_postload_initialized", "CDO_STAT_V7_AD",
                    mapEvent = hashMapOf(
                        "call_id" to
                                CalldoradoApplication.lastCallId
                    )
                )

                // loadAd returns the AdRequest directly; storing it in the Ref lets the listener
                // and the stat helpers read it. Cached ads are allowed unless the
                // "cdo_ads"/"cache" config says otherwise.
                adRequestObj.element = AdsAPI.loadAd(
                    context = context,
                    zoneId = zoneToLoad,
                    aftercallId = CalldoradoApplication.lastCallId,
                    allowCachedAdLoading = CalldoradoApplication.getDoraConfig(
                        "cdo_ads",
                        "cache",
                        true
                    ),
                    adRequestListener = adRequestListenerObj
                )
                var nameStr = "cdo_ads_unknown_result"
                var messageStr = "no message"

                // Only the two *_AVAILABLE statuses put an ad on screen here; every other status
                // only chooses the stat name and message, and nothing in this block clears
                // isLoading for them. The `!!` throws if loadAd returned null.
                when (adRequestObj.element!!.adRequestInitStatus) {
                    AdRequestInitStatus.AD_AVAILABLE -> {
                        nameStr = "cdo_waterfall_fresh_available"
                        loadAdFromAdRequest(
                            adView,
                            ad,
                            isLoading,
                            hasGrabbedAd,
                            zoneToLoad,
                            adRequestObj,
                            adRequestObj.element!!,
                            "fresh"
                        )
                    }
                    // For example, CACHED_AD_AVAILABLE sends "cdo_waterfall_cached_available"
                    // below and reports the fill with loadtype "cached".
                    AdRequestInitStatus.CACHED_AD_AVAILABLE -> {
                        nameStr = "cdo_waterfall_cached_available"
                        loadAdFromAdRequest(
                            adView,
                            ad,
                            isLoading,
                            hasGrabbedAd,
                            zoneToLoad,
                            adRequestObj,
                            adRequestObj.element!!,
                            "cached"
                        )
                    }
                    AdRequestInitStatus.REQUEST_ERROR -> {
                        nameStr = "cdo_waterfall_error"
                        messageStr = "request error"
                    }
                    AdRequestInitStatus.WATERFALL_STARTED -> {
                        nameStr = "cdo_ad_postload_started"
                    }
                    AdRequestInitStatus.WATERFALL_RUNNING -> {
                        nameStr = "cdo_waterfall_already_started"
                    }
                    AdRequestInitStatus.WATERFALL_NO_NETWORK -> {
                        nameStr = "cdo_waterfall_no_network"
                        // Whether the waterfall is paused decides between the "waterfall paused"
                        // message and an empty one.
                        if (adRequestObj.element!!.waterfallObj.isPaused) {
                            messageStr = "waterfall paused"
                        } else {
                            messageStr = ""
                        }
                    }
                    AdRequestInitStatus.WATERFALL_NO_CONFIG -> {
                        nameStr = "cdo_waterfall_error"
                        messageStr = "no config"
                    }
                    AdRequestInitStatus.UN_INITIALIZED -> {
                        nameStr = "cdo_waterfall_error"
                        messageStr = "uninitializes"
                    }
                    else -> {
                        nameStr = "cdo_waterfall_error"
                        messageStr = "loadAd did not return"
                    }
                }

                // One result stat per request; loadtype is always "postload" here, while the
                // activity-fill stat carries "fresh" or "cached". ad_key and provider fall back to
                // "" when the request has no adLoader.
                CalldoradoApplication.sendStat(
                    nameStr, "CDO_STAT_V7_AD",
                    mapEvent = hashMapOf(
                        "call_id" to
                                CalldoradoApplication.lastCallId,
                        "zone" to
                                zoneToLoad,
                        "waterfall_id" to
                                adRequestObj.element!!.waterfallId,
                        "loadtype" to
                                "postload",
                        "message" to
                                messageStr,
                        "waterfall_index" to
                                adRequestObj.element!!.waterfallObj.currentIndex.toString(),
                        "waterfall_message" to
                                adRequestObj.element!!.waterfallObj.message,
                        "waterfall_time_total" to
                                adRequestObj.element!!.waterfallObj.waterfallTotalTime.toString(),
                        "waterfall_time_running" to
                                adRequestObj.element!!.waterfallObj.waterfallRunningTime.toString(),
                        "ad_key" to
                                (adRequestObj.element!!.adLoader?.adKey ?: ""),
                        "provider" to
                                (adRequestObj.element!!.adLoader?.adProviderName ?: "")
                    )
                )
            }
            hasLoaded.value = true
        }

        // Exactly one of three outcomes per pass: shimmer while loading, the ad card once an ad
        // was grabbed, or an early return.
        if (isLoading.value) {
            CLog.d(TAG, "AdsCard: ${isLoading.value}")
            // Unlike the first variant, this card sizes to its content instead of using
            // AD_CONTAINER_ASPECT_RATIO.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (isExpandedAftercall) cardsMarginStartEnd else padding,
                        top = if (isExpandedAftercall) cardsMarginTopBottom else padding,
                        end = if (isExpandedAftercall) cardsMarginStartEnd else padding,
                        bottom = if (isExpandedAftercall) cardsMarginTopBottom else padding * 2
                    )
                    .wrapContentHeight(),
                shape = cardShape,
                backgroundColor = colorResource(R.color.cdoAfterCallAdBackgroundColor),
                elevation = cardElevation
            ) {
                ShimmerAnimation()
            }
        } else if (hasGrabbedAd.value) {
            CLog.d(TAG, "AdsCard: ${isLoading.value}")
            CLog.d(TAG, "ad == null: ${ad.value == null}")

            // hasGrabbedAd can be true while ad is still null, when the request had no adView. In
            // that case the card stays hidden.
            AnimatedVisibility(visible = ad.value != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = if (isExpandedAftercall) cardsMarginStartEnd else padding,
                            top = if (isExpandedAftercall) cardsMarginTopBottom else padding,
                            end = if (isExpandedAftercall) cardsMarginStartEnd else padding,
                            bottom = if (isExpandedAftercall) cardsMarginTopBottom else padding * 2
                        )
                        .wrapContentHeight(),
                    shape = cardShape,
                    backgroundColor = colorResource(R.color.cdoAfterCallAdBackgroundColor),
                    elevation = cardElevation
                ) {
                    AdContainerContent(padding, ad)
                }
            }
        } else {
            // Nothing to show yet; the lifecycle observer is attached on a later pass
            return
        }

        // Attached once per composition lifetime; since isLoading starts true, this is normally
        // reached on the very first pass, and the callbacks read adView.value when they fire, so
        // they act on a view set later.
        if (!lifecycleAttached.value) {
            // If no ComponentActivity is found, no observer is added, yet lifecycleAttached is
            // still set, so it is not retried.
            context.getActivity()?.let {
                it.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onResume(owner: LifecycleOwner) {
                        super.onResume(owner)
                        // Exceptions from the ad view are caught and printed so they do not
                        // propagate into the activity's lifecycle dispatch.
                        try {
                            CLog.d(TAG, "onResume")
                            adView.value?.onResume()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onPause(owner: LifecycleOwner) {
                        super.onPause(owner)
                        try {
                            CLog.d(TAG, "onPause")
                            adView.value?.onPause()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onDestroy(owner: LifecycleOwner) {
                        super.onDestroy(owner)
                        try {
                            CLog.d(TAG, "onDestroy")
                            adView.value?.destroy()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
            lifecycleAttached.value = true
        }
    }
}

// Walks the ContextWrapper chain to find the hosting activity
fun Context.getActivity(): ComponentActivity? {
    // Each ContextWrapper is unwrapped through baseContext; the first ComponentActivity is
    // returned, and reaching a context that is not a wrapper ends the walk with null.
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is ComponentActivity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

/**
 * Sends the "cdo_ad_activity_fill" stat for the request in the Ref; its `!!` reads require the Ref
 * to be set already, and waterfall_message is always sent empty.
 */
private fun reportActivityFill(
    zoneToLoad: String?,
    adRequestObj: Ref.ObjectRef<AdRequest?>,
    loadTypeStr: String = ""
) {
    CalldoradoApplication.sendStat(
        "cdo_ad_activity_fill", "CDO_STAT_V7_AD",
        mapEvent = hashMapOf(
            "call_id" to
                    CalldoradoApplication.lastCallId,
            "zone" to
                    zoneToLoad,
            "waterfall_id" to
                    adRequestObj.element!!.waterfallId,
            "loadtype" to
                    loadTypeStr,
            "waterfall_index" to
                    adRequestObj.element!!.waterfallObj.currentIndex.toString(),
            "waterfall_message" to
                    "",
            "waterfall_time_total" to
                    adRequestObj.element!!.waterfallObj.waterfallTotalTime.toString(),
            "waterfall_time_running" to
                    adRequestObj.element!!.waterfallObj.waterfallRunningTime.toString(),
            "ad_key" to
                    (adRequestObj.element!!.adLoader?.adKey ?: ""),
            "provider" to
                    (adRequestObj.element!!.adLoader?.adProviderName ?: "")
        )
    )
}

/**
 * Moves an available ad from the request into the card's state: the CAdView into adView and its
 * view into ad, then clears isLoading so the composable switches from the shimmer to the
 * grabbed-ad branch.
 */
internal fun loadAdFromAdRequest(
    adView: MutableState<CAdView?>,
    ad: MutableState<ViewGroup?>,
    isLoading: MutableState<Boolean>,
    hasGrabbedAd: MutableState<Boolean>,
    zoneToLoad: String?,
    adRequestObj: Ref.ObjectRef<AdRequest?>,
    adRequest: AdRequest,
    loadTypeStr: String = ""
) {
    CLog.d(TAG, "loadAdFromAdRequest")
    try {
        CLog.d(TAG, "setting adView")
        // adView may be null; then ad keeps its previous value, yet loading still ends and
        // hasGrabbedAd is set, so the caller shows no card.
        adView.value = adRequest.adView

        if (adView.value == null) {
            CLog.d(TAG, "adView is null")
        } else {
            CLog.d(TAG, "adView is NOT null")
            ad.value = adView.value!!.view
        }
        isLoading.value = false
        // Guards the fill stat so repeated calls for the same card report it only once.
        if (!hasGrabbedAd.value) {
            hasGrabbedAd.value = true
            reportActivityFill(zoneToLoad, adRequestObj, loadTypeStr)
        }
    } catch (e: Exception) {
        // Any exception, including one from the stat call, is only logged; state writes done
        // before it remain in place.
        CLog.d(TAG, "loadAdFromAdRequest Exception ${e.message}")
    }
}
