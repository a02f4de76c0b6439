package com.calldorado.sdk.ui.ui.aftercall.cards.weather.data

/**
 * A weather request as the cards see it. Each card handles only the states it needs, so this is
 * not a sealed class.
 */
abstract class RequestState<out T> {
    class Loading<out T>(val data: T?) : RequestState<T>()
    class Cache<out T>(val data: T) : RequestState<T>()
    class Success<out T>(val data: T) : RequestState<T>()
    class Error(val throwable: Throwable) : RequestState<Nothing>()
    object NotLoading : RequestState<Nothing>()
}
