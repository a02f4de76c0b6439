/*
 * Holds the shared margins, corner shape and elevation of aftercall cards and wraps any card
 * content in a full-width Material Card using them. AdsCard reads the same constants, so changing
 * them changes the ad cards too.
 */
package com.calldorado.sdk.ui.ui.aftercall

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object AftercallConstants {
    val cardsMarginStartEnd = 10.dp
    val cardsMarginTopBottom = 6.dp
    val cardShape = RoundedCornerShape(12.dp)
    val cardElevation = 2.dp
}

/**
 * The frame of every aftercall card.
 */
@Composable
fun AftercallCard(content: @Composable () -> Unit) {
    // The margins are padding outside the card surface, so two stacked cards end up 12 dp apart.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = AftercallConstants.cardsMarginStartEnd,
                vertical = AftercallConstants.cardsMarginTopBottom
            ),
        shape = AftercallConstants.cardShape,
        elevation = AftercallConstants.cardElevation,
        content = content
    )
}
