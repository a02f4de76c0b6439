/*
 * Positions an element 4 dp under weatherIcon and stretches it to the icon's exact start-to-end
 * extent, as a function object for a ConstraintLayout child.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class WeatherIconConstraints(private val weatherIcon: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.run {
        start.linkTo(weatherIcon.start)
        end.linkTo(weatherIcon.end)
        top.linkTo(weatherIcon.bottom, 4.dp)
        width = Dimension.fillToConstraints
    }
}
