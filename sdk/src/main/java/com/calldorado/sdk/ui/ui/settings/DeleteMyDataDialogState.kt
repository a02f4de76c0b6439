/*
 * Lists the delete-my-data dialog's states: initial, loading, and finished with either success or
 * failure.
 */
package com.calldorado.sdk.ui.ui.settings

enum class DeleteMyDataDialogState { INITIAL_STATE, LOADING, DONE_WITH_SUCCESS, DONE_WITH_FAIL }
