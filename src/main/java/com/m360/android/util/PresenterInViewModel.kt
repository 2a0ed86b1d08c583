package com.m360.android.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps a presenter in a ViewModel, so that it outlives configuration changes: [factory] creates
 * it with the ViewModel's scope and [binder] runs once after that; [onBind] runs while the screen
 * is started.
 */
fun <P : Any> ComponentActivity.presenterInViewModel(
    factory: (CoroutineScope) -> P,
    binder: P.(CoroutineScope) -> Unit = {},
    onBind: suspend P.() -> Unit = {},
): Lazy<P> = lazy(LazyThreadSafetyMode.NONE) {
    // Lets the ViewModel receive the factory and binder lambdas.
    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PresenterViewModel(factory, binder) as T
    }
    @Suppress("UNCHECKED_CAST")
    val presenter = ViewModelProvider(this, viewModelFactory)[factory.javaClass.name, PresenterViewModel::class.java]
        .presenter as P
    // onBind starts each time the screen is started and is cancelled when it stops.
    repeatWhenStarted { presenter.onBind() }
    presenter
}

private class PresenterViewModel<P>(factory: (CoroutineScope) -> P, binder: P.(CoroutineScope) -> Unit) : ViewModel() {
    /**
     * Runs once per ViewModel, so binder is not run again after a configuration change.
     */
    val presenter: P = factory(viewModelScope).also { it.binder(viewModelScope) }
}

fun LifecycleOwner.repeatWhenStarted(block: suspend CoroutineScope.() -> Unit) {
    // repeatOnLifecycle restarts block on each STARTED and suspends until the owner is destroyed.
    lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED, block) }
}
