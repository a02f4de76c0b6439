package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calldorado.sdk.R

// Weather card sub-item: draws an icon followed by a text label in a horizontal row.
@Composable
fun WeatherCardSubItem(text: String, res: Int) {
    // Positional arguments are modifier, horizontal arrangement and vertical alignment; centering
    // keeps the 16dp icon level with the text.
    Row(
        Modifier,
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        // res must be a drawable id accepted by painterResource; the card tint replaces its own
        // colours.
        Icon(
            painter = painterResource(res),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = colorResource(R.color.cdoWeatherCardIconColor)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = text,
            color = colorResource(R.color.cdoWeatherCardTextColor)
        )
    }
}
