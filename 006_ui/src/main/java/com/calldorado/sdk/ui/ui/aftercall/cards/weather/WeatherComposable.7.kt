package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.location.LocationManagerCompat
import com.calldorado.sdk.R
import com.calldorado.sdk.util.hasPermission
import java.util.Locale

// Overflow menu of the weather card, plus helpers that turn coordinates into a
// place name and build the weather icon address.

@Composable
fun WeatherCardDropDownMenu(viewModel: WeatherViewModel, modifier: Modifier, currentSelected: Int?, onSelectionChanged: (Int) -> Unit) {
    // The menu closes either when dismissed from outside or after an item is picked; tapping the
    // overflow icon reopens it.
    var expanded by remember {
        mutableStateOf(false)
    }
    val items = listOf("°C, m/s", "°F, mph", "°C, mph")

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(32.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.cdo_ic_overflow_menu),
            contentDescription = "",
            modifier = Modifier.clickable { expanded = true },
            colorFilter = ColorFilter.tint(colorResource(id = R.color.cdoWeatherOverflowMenu))
        )
        MaterialTheme(shapes = MaterialTheme.shapes.copy(medium = RoundedCornerShape(16.dp))) { // here you can apply shape for roundedCorners
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .size(150.dp, 160.dp)
                    .background(colorResource(id = R.color.cdoWeatherCardDropDownBackgroundColor))
            ) {
                // The position in this list is the value passed to onSelectionChanged and compared
                // with currentSelected, so reordering the entries changes which unit pair each
                // stored selection means.
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(onClick = {
                        onSelectionChanged(index)
                        expanded = false
                    }) {
                        // A null currentSelected matches no index, so no entry is drawn bold.
                        Text(
                            text = item,
                            fontWeight = if (index == currentSelected) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}

fun getLocationString(context: Context, lat: Double, lon: Double): String {
    val geocoder = Geocoder(context, Locale.getDefault())
    try {
        // Only one match is requested, and only the first address is read below.
        val listOfAddresses = geocoder.getFromLocation(lat, lon, 1)
        if (listOfAddresses.isNotEmpty()) {
            // Locality is only shown when location permission is granted and location is enabled
            return if (context.hasPermission(ACCESS_COARSE_LOCATION) || context.hasPermission(ACCESS_FINE_LOCATION)) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val enabled = LocationManagerCompat.isLocationEnabled(locationManager)
                if (enabled) {
                    (listOfAddresses[0].locality + ", " + listOfAddresses[0].countryName)
                } else {
                    listOfAddresses[0].countryName
                }
            } else {
                listOfAddresses[0].countryName
            }
        } else {
            // "-" is shown when the coordinates resolve to no address.
            return "-"
        }

    } catch (exception: Exception) {
        // Any geocoder failure falls back to the same placeholder as an empty result, so callers
        // never receive an exception.
        return "-"
    }
}

fun getWeatherIconUrl(iconCode: String): String {
    return "http://openweathermap.org/img/w/$iconCode.png"
}
