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
import com.calldorado.sdk.util.isTestDevice
import org.koin.androidx.compose.get

const val AD_CONTAINER_ASPECT_RATIO = 1.2f

private const val TAG = "7.0_AdsComposable"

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
    if (CalldoradoApplication.getDoraConfig("cdo_ads", "noads", false)) {
        return
    }
    val isDebugOn = remember {
        DeveloperFeatureHandler.shouldEnableLogging()
                || isTestDevice()
    }
    // Outside debug or test devices the overlay is invisible but still intercepts clicks.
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
    // Read once and never changed here, so a premium change later in this composition is not
    // picked up.
    var shouldLoad by remember { mutableStateOf(value = !configController.isUserPremium) }
    // Read once; reaching the click limit while the card is shown does not remove it.
    val isAdClickLimitReached = remember { preferencesManager.getValue("is_ad_click_limit_reached", false) }
    var shouldSelfDestruct by remember { mutableStateOf(false) }
    // remember has no key, so a new zone does not fetch a new loader.
    val loader = remember { adController.getAftercallAdLoaderStateFlow(zone) }

    // With no loader, isLoading stays true and the shimmer never ends.
    loader?.let {
        val loadingState = it.collectAsState().value
        loadingState.run {
            when (this) {
                is AdLoadingState.Success -> {
                    isLoading = false
                    ad = this.ad
                }

                is AdLoadingState.Loading -> {
                    isLoading = true
                }

                is AdLoadingState.Fail -> {
                    isLoading = false
                    shouldSelfDestruct = true
                }

                is AdLoadingState.PermanentOverlay -> {
                    ad = this.ad
                    isLoading = false
                    showPermanentOverlay = true
                }

                is AdLoadingState.PermanentSpinner -> {
                    // Keeps the shimmer shown with no ad.
                    isLoading = true
                }
            }
        }
    }

    // This check comes after the loader state is read, so a Fail state seen in this pass removes
    // the card at once. The callback runs during composition, so it fires on every recomposition
    // while any condition holds.
    if (shouldSelfDestruct || !shouldLoad || isAdClickLimitReached) {
        selfDestruct?.invoke()
        return
    }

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
                    AndroidViewBinding(
                        CdoAdContainerLayoutBinding::inflate,
                        Modifier.padding(padding)
                    ) {
                        ad?.let { adView ->
                            if (adContainer.childCount > 0) {
                                // The update block runs again on recomposition, so any earlier
                                // child is cleared first and the container only ever holds the
                                // current ad view.
                                adContainer.removeAllViews()
                            }
                            // Detach the ad view from any previous parent before adding it here
                            (adView.parent as? ViewGroup)?.removeAllViews()
                            adContainer.addView(adView)
                        }
                    }
                }
            }
            if (showPermanentOverlay) {
                val interactionSource = remember { MutableInteractionSource() }
                // Drawn after the ad inside the same Card, so it sits on top and takes taps meant
                // for the ad, with no ripple.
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
