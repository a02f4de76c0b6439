package com.calldorado.sdk.ui.ui.aftercall.cards

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.calldorado.sdk.R
import com.calldorado.sdk.util.hasPermission

data class LatLon(val lat: Double, val lon: Double)

/**
 * The newest last known location of the enabled providers, when location may be read.
 */
fun getLocationLast(context: Context): LatLon? {
    if (!context.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
        !context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    ) return null
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return try {
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.let { LatLon(it.latitude, it.longitude) }
    } catch (e: SecurityException) {
        null
    }
}

/**
 * Where the country of the device's locale lies.
 */
fun getLocationLocale(context: Context): LatLon? =
    countryLocation(context, ConfigurationCompat.getLocales(context.resources.configuration)[0]?.country)

/**
 * Where the country of the SIM lies.
 */
fun getLocationSim(context: Context): LatLon? =
    countryLocation(context, (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso)

// res/raw/cdo_country_locations.csv: each country's ISO code and the coordinates of its capital.
private fun countryLocation(context: Context, country: String?): LatLon? {
    if (country.isNullOrEmpty()) return null
    return context.resources.openRawResource(R.raw.cdo_country_locations).bufferedReader().useLines { lines ->
        lines.drop(1).map { it.split(",") }.firstOrNull { it[0].equals(country, true) }
            ?.let { LatLon(it[1].toDouble(), it[2].toDouble()) }
    }
}
