/*
 * Places an element 4 dp under tempTv with the same horizontal span, as a function object that can
 * be passed where a ConstrainScope lambda is expected.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class TempTextConstraints(private val tempTv: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.run {
        start.linkTo(tempTv.start)
        end.linkTo(tempTv.end)
        top.linkTo(tempTv.bottom, 4.dp)
        // fillToConstraints makes the width exactly tempTv's start-to-end span instead of wrapping
        // content.
        width = Dimension.fillToConstraints
    }
}
