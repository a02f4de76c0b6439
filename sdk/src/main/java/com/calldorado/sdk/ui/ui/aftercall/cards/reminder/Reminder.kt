/*
 * Declares an empty repository class and a ViewModel subclass without any members.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.reminder

import androidx.lifecycle.ViewModel

class ReminderRepository

class ReminderViewModel : ViewModel()
