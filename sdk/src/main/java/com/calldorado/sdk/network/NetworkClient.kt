package com.calldorado.sdk.network

import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.util.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of the SDK's backend. Its base URL is Constants.API_URL unless the stored
 * "cdo_api_url" setting points it at another server, such as a stand-in on this machine.
 */
class NetworkClient(preferencesManager: PreferencesManager) {

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(preferencesManager.getValue("cdo_api_url", Constants.API_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val networkApi: NetworkApi = retrofit.create(NetworkApi::class.java)
}
