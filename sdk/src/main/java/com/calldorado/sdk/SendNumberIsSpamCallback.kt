package com.calldorado.sdk

import com.calldorado.sdk.logging.CLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs how a spam report went; the caller of sendNumberIsSpam is not told.
 */
class SendNumberIsSpamCallback : Callback<Unit> {
    override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
        CLog.d("SendSpam", "sendSpam: response ${response.code()}")
    }

    override fun onFailure(call: Call<Unit>, t: Throwable) {
        CLog.d("SendSpam", "sendSpam: failed ${t.message}")
    }
}
