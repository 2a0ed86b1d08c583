/*
 * Loads one batch of inbox notifications for a group, optionally with fresh stats, and turns the
 * outcome into a Success or Failure response. loadResponse runs both repository calls concurrently
 * inside a coroutineScope and combines their Either results, where First holds the value and
 * Second the error. execute then unwraps that Either, reporting any error before returning it as
 * Failure.
 */
package com.m360.mobile.inbox.core.interactor

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.inbox.core.model.InboxNotification
import com.m360.mobile.inbox.core.model.InboxNotificationBatch
import com.m360.mobile.inbox.core.model.InboxStats
import com.m360.mobile.inbox.core.repository.InboxRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class GetInboxNotificationsInteractor(
    private val inboxRepository: InboxRepository,
) {
    sealed class Response {
        data class Success(
            val notificationBatch: InboxNotificationBatch,
            var stats: InboxStats? = null,
        ) : Response()

        data class Failure(val error: M360Error) : Response()
    }

    suspend fun execute(
        groupId: Id<Group>,
        lastNotificationId: Id<InboxNotification>,
        shouldRefreshStats: Boolean = false,
    ): Response {
        // Either.First already holds a finished Success; a Throwable from either repository call
        // is converted to M360Error and reported once here, then returned as Failure.
        return when(val result = loadResponse(groupId, lastNotificationId, shouldRefreshStats)) {
            is Either.First -> result.value
            is Either.Second -> result.value.toM360Error().also { error -> error.report() }.run { Response.Failure(this) }
        }
    }

    private suspend fun loadResponse(
        groupId: Id<Group>,
        lastNotificationId: Id<InboxNotification>,
        refreshStats: Boolean = false
    ): Either<Response.Success, Throwable> = coroutineScope {
        // Both async calls start at once, so the stats fetch overlaps the notification fetch
        // instead of waiting for it.
        val deferredNotifications = async { inboxRepository.getNotifications(groupId, lastNotificationId) }
        // Stats are only fetched when a refresh is requested
        val deferredStats = async {
            if (refreshStats) inboxRepository.getNotificationStats(groupId) else Either.first<InboxStats?>(null)
        }
        // A notification failure is returned even if stats also failed; coroutineScope still waits
        // for the stats child to finish before returning.
        when (val notifications = deferredNotifications.await()) {
            is Either.First -> {
                // Without a refresh, stats resolves to First(null), so the Success carries null
                // stats.
                when (val stats =  deferredStats.await()) {
                    is Either.First -> {
                        Either.first(Response.Success(notifications.value, stats.value))
                    }
                    is Either.Second -> {
                        Either.second(stats.value)
                    }
                }
            }
            is Either.Second -> {
                Either.second(notifications.value)
            }
        }

    }
}
