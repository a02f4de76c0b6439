/*
 * Declares the backend's four Retrofit endpoints, resolved against NetworkClient's base URL.
 */
package com.calldorado.sdk.network

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface NetworkApi {

    // The remote config: one JSON object per group, e.g. {"cdo_app": {"key": value}}.
    @GET("config")
    fun getConfig(@Query("client_key") clientKey: String): Call<JsonObject>

    @POST("stat")
    fun sendStat(@Body stat: CDOStatModel): Call<Unit>

    /**
     * Only the spam report sends a token, in the api_token header; the number travels in the JSON
     * body.
     */
    @POST("spam")
    fun setNumberAsSpam(@Header("api_token") apiToken: String, @Body request: CDONetworkModel): Call<Unit>

    @POST("search")
    fun search(@Body request: CDONetworkModel): Call<CDOSearchResult>
}
