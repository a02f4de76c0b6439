/*
 * Lays out a strip 1 dp tall just below overflow, from titleTv's start to 16 dp short of the
 * parent's end, so it reads as a thin divider.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class TitleTextConstraints(
    private val titleTv: ConstrainedLayoutReference,
    private val overflow: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.run {
        start.linkTo(titleTv.start)
        end.linkTo(parent.end, 16.dp)
        // The vertical position depends only on overflow, not on titleTv.
        top.linkTo(overflow.bottom, 3.dp)
        width = Dimension.fillToConstraints
        height = Dimension.value(1.dp)
    }
}
