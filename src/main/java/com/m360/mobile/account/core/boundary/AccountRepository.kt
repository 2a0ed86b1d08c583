package com.m360.mobile.account.core.boundary

import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.util.Either
import kotlin.time.Duration

/**
 * The signed-in user's account; [freshness] is how old a kept answer may be.
 */
interface AccountRepository {
    /**
     * Defaults to Duration.ZERO, so by default no kept answer is old-free enough and a fresh one
     * is needed.
     */
    suspend fun getAccountUser(freshness: Duration = Duration.ZERO): Either<AccountUser, Throwable>
}
