package com.calldorado.sdk.network

data class CDONetworkModel(val clientKey: String, val appKey: String, val inputNumber: String)

data class CDOStatModel(
    val name: String,
    val type: String,
    val clientKey: String,
    val callId: String,
    val extras: Map<String, String?>
)

// Gson fills these from the response; a field the response lacks stays null.
data class CDOSearchResult(val formattedName: String?, val formattedNumber: String?, val isSpam: Boolean)
