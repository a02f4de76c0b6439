/*
 * Waits ten seconds, then marks the delete-my-data dialog as failed if the shared loading flag is
 * still true.
 */
package com.calldorado.sdk.ui.ui.settings

import androidx.compose.runtime.MutableState

import com.calldorado.sdk.ui.repository.RepositoryImpl

import kotlinx.coroutines.delay

internal suspend fun waitAndReportDeleteMyDataFail(
    repository: RepositoryImpl,
    isLoading: MutableState<Boolean>
) {
    delay(10000)
    // Still loading after the timeout: report the deletion as failed
    when (isLoading.value) {
        true -> {
            repository.deleteMyDataDialogState
                .postValue(DeleteMyDataDialogState.DONE_WITH_FAIL)
        }
        // When loading has already ended, the dialog state is left untouched.
        false -> { }
    }
}
