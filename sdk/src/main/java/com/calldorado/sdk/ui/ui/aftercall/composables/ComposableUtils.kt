/*
 * Composable helpers that keep one observer attached while they stay in composition. One observes
 * lifecycle events and the other observes LiveData. Each forwards to the latest callback and
 * removes its observer when it leaves composition.
 */
package com.calldorado.sdk.ui.ui.aftercall.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // Reading the callback through this state lets a new lambda on recomposition take effect
    // without re-registering the observer.
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Keyed on the owner, so a different owner removes the old observer before adding a new one.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun <T> OnLiveDataChanged(liveData: LiveData<T>, onChanged: (T) -> Unit) {
    // Like OnLifecycleEvent: one observer while composed, not a new one on every recomposition.
    val changeHandler = rememberUpdatedState(onChanged)
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(liveData, lifecycleOwner) {
        val observer = Observer<T> { changeHandler.value(it) }

        liveData.observe(lifecycleOwner, observer)
        onDispose {
            liveData.removeObserver(observer)
        }
    }
}
