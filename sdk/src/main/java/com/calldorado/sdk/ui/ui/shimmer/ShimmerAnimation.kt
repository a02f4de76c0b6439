/*
 * Draws a full-width light grey box at least 120 dp tall, whose opacity loops between 0.2 and 0.6
 * for as long as it stays composed.
 */
package com.calldorado.sdk.ui.ui.shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The loading placeholder: a grey area that pulses until the content is in.
 */
@Composable
fun ShimmerAnimation() {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Each leg takes 800 ms at constant speed and Reverse plays it back down, so a full pulse from
    // 0.2 up to 0.6 and back lasts 1600 ms.
    val alpha by transition.animateFloat(
        initialValue = 0.2f,
        targetValue = 0.6f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Reverse),
        label = "shimmer alpha"
    )
    // heightIn sets only a minimum, so a parent whose minimum height is larger can stretch the
    // box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp)
            .background(Color.LightGray.copy(alpha = alpha))
    )
}
