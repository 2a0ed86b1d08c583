package com.m360.mobile.util.coroutines

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs [block] once for all the callers that arrive while it runs: they all get its result. A
 * call made after the run finished starts a new run.
 */
class SharedDeferred<P, R>(private val block: suspend (P) -> R) {
    private val mutex = Mutex()
    private var running: CompletableDeferred<R>? = null

    suspend operator fun invoke(param: P): R {
        val (deferred, owner) = mutex.withLock {
            // Under the lock, a caller either joins the running deferred or creates one and
            // becomes its owner.
            running?.let { it to false } ?: CompletableDeferred<R>().also { running = it }.let { it to true }
        }
        if (owner) {
            try {
                deferred.complete(block(param))
            } catch (e: Throwable) {
                // A failure reaches every waiting caller, thrown again by await.
                deferred.completeExceptionally(e)
            } finally {
                // Cleared in finally, even on failure or cancellation, so the next call starts a
                // new run.
                mutex.withLock { running = null }
            }
        }
        return deferred.await()
    }
}
