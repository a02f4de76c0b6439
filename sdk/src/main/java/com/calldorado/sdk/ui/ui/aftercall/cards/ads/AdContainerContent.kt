/*
 * Embeds an Android view held in Compose state into an inflated ad container layout, padded by the
 * given amount. On each binding update with a non-null view, the container is emptied and then
 * that view is added. A null value leaves the container as it was.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.ads

import android.view.ViewGroup
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.calldorado.sdk.databinding.CdoAdContainerLayoutBinding

/*
    Hosts the loaded ad view inside the ad container layout
*/
@Composable
internal fun AdContainerContent(padding: Dp, ad: MutableState<ViewGroup?>) {
    AndroidViewBinding(
        factory = CdoAdContainerLayoutBinding::inflate,
        modifier = Modifier.padding(padding),
        update = {
            ad.value?.let {
                if (adContainer.childCount > 0) {
                    adContainer.removeAllViews()
                }
                // Clearing first also detaches the same view when it is re-added on a later
                // update, because Android's addView rejects a view that already has a parent.
                adContainer.addView(it)
            }
        })
}
