/*
 * Declares an empty class with no members or behaviour.
 */
package com.calldorado.sdk.ui.ui.aftercall

class HomeWatcher
