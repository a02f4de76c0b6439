/*
 * Stand-in for the phone's call log (a device, not rebuilt): a content provider holding the calls
 * added to it, newest last, that answers CallLog.Calls queries newest first. The host of a run or a
 * test registers it under CallLog.AUTHORITY.
 */
package com.calldorado.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog

class StandInCallLog : ContentProvider() {

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val columns = projection ?: arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME)
        return MatrixCursor(columns).apply {
            calls.asReversed().forEach { call -> addRow(columns.map { call[it] }) }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        calls += values?.keySet()?.associateWith { values.getAsString(it) }.orEmpty()
        return uri
    }

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    private val calls = mutableListOf<Map<String, String?>>()
}
