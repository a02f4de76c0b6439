/*
 * Anchors an element between weatherGuideline and overflow's end edge: it starts 26 dp after the
 * guideline, ends flush with overflow's end, and sits 3 dp above line's top.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class WeatherLineConstraints(
    private val weatherGuideline: ConstraintLayoutBaseScope.VerticalAnchor,
    private val overflow: ConstrainedLayoutReference,
    private val line: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.run {
        start.linkTo(weatherGuideline, 26.dp)
        end.linkTo(overflow.end)
        bottom.linkTo(line.top, 3.dp)
        // The width fills the whole span from the guideline to overflow's end.
        width = Dimension.fillToConstraints
    }
}
