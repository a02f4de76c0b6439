package com.calldorado.sdk.ui.repository

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.calldorado.sdk.ui.ui.settings.DeleteMyDataDialogState
import com.calldorado.sdk.ui.util.SettingsEventHandler
import com.calldorado.sdk.util.Constants

class RepositoryImpl {

    val deleteMyDataDialogState = MutableLiveData(DeleteMyDataDialogState.INITIAL_STATE)

    /**
     * Asks the host app to delete its data. The host answers by calling Calldorado.deleteAppData(),
     * which moves LOADING on to DONE_WITH_SUCCESS.
     */
    suspend fun deleteMyData(context: Context, settingsEventHandler: SettingsEventHandler) {
        deleteMyDataDialogState.postValue(DeleteMyDataDialogState.LOADING)
        context.sendBroadcast(Intent(Constants.CDO_DELETE_MY_DATA_INTENT).setPackage(context.packageName))
    }
}
