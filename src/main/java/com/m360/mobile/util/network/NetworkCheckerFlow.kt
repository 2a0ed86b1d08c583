package com.m360.mobile.util.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * NetworkCheckerFlow
 *
 * A [CoroutineScope] wrapper exposing the network availability reported by [networkChecker]
 * as a [StateFlow] of [NetworkCheckerUiModel].
 */
class NetworkCheckerFlow(
    val networkChecker: NetworkChecker,
    uiScope: CoroutineScope,
) : CoroutineScope by uiScope {

    /**
     * Seeded synchronously so uiModel holds a real value before start is called.
     */
    private val _uiModel: MutableStateFlow<NetworkCheckerUiModel> = MutableStateFlow(
        NetworkCheckerUiModel(networkChecker.isNetworkAvailable()),
    )
    val uiModel: StateFlow<NetworkCheckerUiModel> = _uiModel

    fun start() {
        launch {
            // Runs until this scope is cancelled, so calling start twice registers two listeners.
            getIsNetworkAvailableFlow().collect { isOnline ->
                _uiModel.update {
                    // copy keeps any other fields intact.
                    it.copy(isNetworkAvailable = isOnline)
                }
            }
        }
    }

    /**
     * Cold flow: each collection registers a fresh listener and the awaitClose block unregisters
     * it when the collector is cancelled. The current state is sent first so collectors start with
     * a value before any change event arrives.
     */
    private suspend fun getIsNetworkAvailableFlow(): Flow<Boolean> = callbackFlow {
        // Send the current state to the flow
        trySendBlocking(networkChecker.isNetworkAvailable())
        // Register to receive new events
        networkChecker.register { trySendBlocking(it) }
        // Await close allows to keep this coroutine running until the flow is closed
        awaitClose { networkChecker.unregister() }
    }
}
