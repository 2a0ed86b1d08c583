/*
 * Checks the Either helpers: combining lists and maps of results, combining three suspending
 * blocks, and turning listed business errors into successes.
 */
package com.m360.mobile.util

import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.recoverBusinessError
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class EitherTest {
    /**
     * One shared instance, so assertSame can prove that the very failure passed in comes back.
     */
    private val boom = IllegalStateException("boom")

    @Test
    fun combineKeepsEveryValueOrTheFirstFailure() {
        assertEquals(Success(listOf(1, 2)), listOf(Success(1), Success(2)).combine())
        // The first Failure is the one kept; the later Failure(Exception()) is ignored.
        assertSame(boom, listOf(Success(1), Failure(boom), Failure(Exception())).combine().secondOrNull)
        assertEquals(Success(mapOf("a" to 1)), mapOf("a" to Success(1)).combine())
        assertSame(boom, mapOf("a" to Success(1), "b" to Failure(boom)).combine().secondOrNull)
    }

    @Test
    fun asyncCombineRunsTheBlocksTogetherAndFailsOnAnyFailure() = runBlocking {
        // The delayed first block still fills the first argument, so the result follows argument
        // order: "1atrue".
        val combined = asyncCombine({ delay(50); Success(1) }, { Success("a") }, { Success(true) }) { a, b, c -> "$a$b$c" }
        assertEquals(Success("1atrue"), combined)
        val failed = asyncCombine({ Success(1) }, { Failure(boom) }, { Success(true) }) { a, _, _ -> a }
        assertSame(boom, failed.secondOrNull)
    }

    @Test
    fun onlyListedBusinessErrorsAreRecovered() {
        val unknownLogin: Either<String, Throwable> = Failure(M360Error.Business("unknown_login"))
        assertEquals(Success("none"), unknownLogin.recoverBusinessError("unknown_login" to "none"))
        // An unlisted business id, like a non-business error below, comes back as the same
        // instance, unchanged.
        assertSame(unknownLogin, unknownLogin.recoverBusinessError("resigned_company" to "resigned"))
        val network: Either<String, Throwable> = Failure(M360Error.ApiRequest(boom, 0))
        assertSame(network, network.recoverBusinessError("unknown_login" to "none"))
    }
}
