package com.calldorado.sdk.ui

/**
 * Fixed log tag string that identifies this activity's output.
 */
private const val TAG = "7.0_CallerIDActivity"
