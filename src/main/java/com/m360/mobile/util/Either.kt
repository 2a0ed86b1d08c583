package com.m360.mobile.util

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * A result that is either a [First] value (success) or a [Second] value (usually a failure).
 */
sealed class Either<out A, out B> {
    data class First<out A>(val value: A) : Either<A, Nothing>()
    data class Second<out B>(val value: B) : Either<Nothing, B>()

    /**
     * Every other operation below is built on fold.
     */
    inline fun <R> fold(ifFirst: (A) -> R, ifSecond: (B) -> R): R = when (this) {
        is First -> ifFirst(value)
        is Second -> ifSecond(value)
    }

    inline fun <R> map(transform: (A) -> R): Either<R, B> = fold({ First(transform(it)) }, { Second(it) })

    inline fun <R> mapFirst(transform: (A) -> R): Either<R, B> = map(transform)

    /**
     * Runs action only on a First and returns this, so calls can be chained.
     */
    inline fun onFirst(action: (A) -> Unit): Either<A, B> = also { if (it is First) action(it.value) }

    inline fun onSecond(action: (B) -> Unit): Either<A, B> = also { if (it is Second) action(it.value) }

    inline fun onSuccess(action: (A) -> Unit): Either<A, B> = onFirst(action)

    /**
     * Null on a First, and also on a Second that holds null.
     */
    val secondOrNull: B? get() = (this as? Second)?.value

    /**
     * A Second skips transform and keeps its value, so the first failure of a chain is the one
     * returned.
     */
    inline fun <R> flatMap(transform: (A) -> Either<R, @UnsafeVariance B>): Either<R, B> =
        fold({ transform(it) }, { Second(it) })

    inline fun <R> flatMapFirst(transform: (A) -> Either<R, @UnsafeVariance B>): Either<R, B> = flatMap(transform)

    /**
     * The first value, else [default]'s; [T] is a supertype of [A] (inferred from the expected
     * type), so that a success and a failure of one sealed class meet.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <T> getOrElse(default: (B) -> T): T = fold({ it as T }, default)

    inline fun <T> valueOrElse(default: (B) -> T): T = getOrElse(default)

    companion object {
        fun <A> first(value: A): Either<A, Nothing> = First(value)
        fun <B> second(value: B): Either<Nothing, B> = Second(value)
    }
}

/**
 * Aliases of Either.First and Either.Second under success and failure names.
 */
fun <A> Success(value: A): Either<A, Nothing> = Either.First(value)

fun <B> Failure(value: B): Either<Nothing, B> = Either.Second(value)

val Either<*, *>.isSuccess: Boolean get() = this is Either.First

fun exceptionOrNull(either: Either<*, Throwable>): Throwable? = either.secondOrNull

/**
 * Any failure yields default; the failure itself is dropped.
 */
fun <A, B> Either<A, B>.getOrDefault(default: A): A = getOrElse<A> { default }

fun <A> Either<A, *>.getOrNull(): A? = (this as? Either.First)?.value

/**
 * Rethrows the stored Throwable itself, not wrapped.
 */
fun <A> Either<A, Throwable>.getOrThrow(): A = getOrElse<A> { throw it }

/**
 * Every value when all results succeeded, otherwise the first failure in list order.
 */
fun <A> List<Either<A, Throwable>>.combine(): Either<List<A>, Throwable> =
    Success(map { it.getOrElse<A> { error -> return Failure(error) } })

/**
 * Every value under its key when all results succeeded, otherwise the first failure.
 */
fun <K, A> Map<K, Either<A, Throwable>>.combine(): Either<Map<K, A>, Throwable> =
    Success(mapValues { (_, result) -> result.getOrElse<A> { error -> return Failure(error) } })

/**
 * Runs the three blocks concurrently and combines their values; the first failure, in argument
 * order, is returned instead.
 */
suspend fun <A, B, C, R> asyncCombine(
    first: suspend () -> Either<A, Throwable>,
    second: suspend () -> Either<B, Throwable>,
    third: suspend () -> Either<C, Throwable>,
    combiner: (A, B, C) -> R,
): Either<R, Throwable> = coroutineScope {
    // All three start before any is awaited, so they run concurrently; a failed result doesn't
    // cancel the others, which the scope still waits for.
    val a = async { first() }
    val b = async { second() }
    val c = async { third() }
    // Failures are checked in argument order: a failure of second is returned even if third failed
    // sooner.
    a.await().flatMap { valueA ->
        b.await().flatMap { valueB ->
            c.await().map { valueC -> combiner(valueA, valueB, valueC) }
        }
    }
}
