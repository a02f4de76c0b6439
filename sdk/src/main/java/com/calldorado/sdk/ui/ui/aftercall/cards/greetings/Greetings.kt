/*
 * Declares an empty repository class and a ViewModel subclass with no members.
 */
package com.calldorado.sdk.ui.ui.aftercall.cards.greetings

import androidx.lifecycle.ViewModel

class GreetingsRepository

class GreetingsViewModel : ViewModel()
