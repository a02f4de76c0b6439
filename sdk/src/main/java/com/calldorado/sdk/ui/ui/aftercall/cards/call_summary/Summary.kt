/*
 * Declares an empty repository class and a ViewModel subclass, neither holding state.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.call_summary

import androidx.lifecycle.ViewModel

class SummaryRepository

class SummaryViewModel : ViewModel()
