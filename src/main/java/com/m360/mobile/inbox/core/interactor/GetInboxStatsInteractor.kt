/*
 * Fetches notification stats for one group and maps the repository's Either into a Success or a
 * reported Failure.
 */
package com.m360.mobile.inbox.core.interactor

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.inbox.core.model.InboxStats
import com.m360.mobile.inbox.core.repository.InboxRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

class GetInboxStatsInteractor(private val inboxRepository: InboxRepository) {
    sealed class Response {
        data class Success(val stats: InboxStats) : Response()
        data class Failure(val error: M360Error) : Response()
    }

    suspend fun execute(groupId: Id<Group>): Response {
        // Rewraps the repository result so First holds a ready Success while Second keeps the raw
        // Throwable.
        val result: Either<Response.Success, Throwable> =
            when (val stats = inboxRepository.getNotificationStats(groupId)) {
                is Either.First -> Either.first(Response.Success(stats.value))
                is Either.Second -> Either.second(stats.value)
            }
        // Only the failure branch reports: the Throwable becomes an M360Error, is reported, and is
        // then returned inside Failure.
        return when (result) {
            is Either.First -> result.value
            is Either.Second -> result.value.toM360Error().also { error -> error.report() }.run {
                Response.Failure(this)
            }
        }
    }
}
