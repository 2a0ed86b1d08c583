package com.m360.mobile.util.error

import com.m360.mobile.util.Either
import com.m360.mobile.util.Success
import com.m360.mobile.util.log.Logger
import com.m360.mobile.util.log.log

/**
 * The app's errors: each failure that reaches a screen is one of these.
 */
sealed class M360Error(message: String?, cause: Throwable?) : Exception(message, cause) {

    /**
     * An API call that failed; [statusCode] is the HTTP status, 0 when no answer came back.
     */
    class ApiRequest(val reason: Throwable, val statusCode: Int) :
        M360Error("API request failed ($statusCode): ${reason.message}", reason)

    /**
     * A failure that the API identified by [id], which the callers recover from.
     */
    class Business(val id: String, cause: Throwable? = null) : M360Error("Business error: $id", cause)

    /**
     * Wraps any other Throwable, taking over its message.
     */
    class Unknown(cause: Throwable) : M360Error(cause.message, cause)
}

/**
 * An M360Error is returned as it is, never wrapped twice.
 */
fun Throwable.toM360Error(): M360Error = this as? M360Error ?: M360Error.Unknown(this)

@JvmName("reportError")
fun M360Error.report() = report(this)

fun report(error: M360Error) {
    log(error, Logger.Level.ERROR)
}

/**
 * Turns a [M360Error.Business] failure whose id is listed into the value given with that id.
 */
fun <A> Either<A, Throwable>.recoverBusinessError(vararg recoveries: Pair<String, A>): Either<A, Throwable> {
    // Successes and failures other than Business come back unchanged.
    val error = secondOrNull as? M360Error.Business ?: return this
    // The first pair with the failing id wins; with none matching, the failure stays.
    return recoveries.firstOrNull { (id, _) -> id == error.id }?.let { (_, value) -> Success(value) } ?: this
}
