package com.m360.mobile.util.network

import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success

/**
 * The value of an API call, or what it threw.
 */
inline fun <T> apiCall(block: () -> T): Either<T, Throwable> = try {
    Success(block())
} catch (e: Throwable) {
    // Any Throwable becomes a Failure; none is rethrown to the caller.
    Failure(e)
}
