package com.m360.mobile.util.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * A [Flow] handed to the platform screens.
 */
class KmpFlow<T>(private val flow: Flow<T>) : Flow<T> by flow

/**
 * A [StateFlow] handed to the platform screens; Compose collects it as state.
 */
class KmpStateFlow<T>(private val flow: StateFlow<T>) : StateFlow<T> by flow
