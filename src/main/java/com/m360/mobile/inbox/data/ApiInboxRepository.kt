/*
 * Reads a group's inbox from the API: pages of notifications and the total and unread counts. The
 * internal Api classes mirror the JSON bodies and are mapped to the core models, with read
 * becoming isRead. Each call runs inside apiCall, so network and decoding failures come back as
 * the Failure side of Either.
 */
package com.m360.mobile.inbox.data

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.inbox.core.model.InboxNotification
import com.m360.mobile.inbox.core.model.InboxNotificationBatch
import com.m360.mobile.inbox.core.model.InboxStats
import com.m360.mobile.inbox.core.repository.InboxRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.toId
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.Serializable

/**
 * The property names are the JSON keys that get decoded.
 */
@Serializable
internal data class ApiInboxPage(val notifications: List<ApiInboxNotification>, val hasMore: Boolean)

@Serializable
internal data class ApiInboxNotification(val id: String, val message: String, val read: Boolean)

@Serializable
internal data class ApiInboxStats(val total: Int, val unread: Int)

/**
 * The inbox as the API serves it.
 */
class ApiInboxRepository(private val client: HttpClient) : InboxRepository {

    override suspend fun getNotifications(
        groupId: Id<Group>,
        lastNotificationId: Id<InboxNotification>,
    ): Either<InboxNotificationBatch, Throwable> = apiCall {
        // The group id is percent-encoded as a single path segment, so a slash inside it cannot
        // split the path; "a/b" becomes "a%2Fb".
        val page = client.get("groups/${groupId.raw.encodeURLPathPart()}/inbox") {
            // The last id goes out as the after query parameter, and Ktor encodes it as a query
            // value.
            parameter("after", lastNotificationId.raw)
        }.body<ApiInboxPage>()
        // hasMore comes straight from the API page.
        InboxNotificationBatch(
            notifications = page.notifications.map { InboxNotification(it.id.toId(), it.message, it.read) },
            hasMore = page.hasMore,
        )
    }

    override suspend fun getNotificationStats(groupId: Id<Group>): Either<InboxStats, Throwable> = apiCall {
        // The stats body maps field for field onto InboxStats.
        client.get("groups/${groupId.raw.encodeURLPathPart()}/inbox/stats").body<ApiInboxStats>()
            .let { InboxStats(total = it.total, unread = it.unread) }
    }
}
