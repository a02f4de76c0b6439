/*
 * Pins a content block to the parent's top and start and ends it 12 dp before weatherGuideline, so
 * the guideline bounds its trailing side.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class WeatherCardContentConstraints(private val weatherGuideline: ConstraintLayoutBaseScope.VerticalAnchor) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.run {
        top.linkTo(parent.top, defaultPadding)
        start.linkTo(parent.start, 12.dp)
        end.linkTo(weatherGuideline, 12.dp)
        // The width runs from 12 dp inside the parent's start to 12 dp before the guideline.
        width = Dimension.fillToConstraints
    }
}
