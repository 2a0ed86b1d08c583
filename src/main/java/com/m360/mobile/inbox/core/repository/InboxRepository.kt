package com.m360.mobile.inbox.core.repository

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.inbox.core.model.InboxNotification
import com.m360.mobile.inbox.core.model.InboxNotificationBatch
import com.m360.mobile.inbox.core.model.InboxStats
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

interface InboxRepository {
    /**
     * The page of [groupId]'s notifications that follows [lastNotificationId]; the first page for
     * an id the group doesn't have, such as an empty one.
     */
    suspend fun getNotifications(groupId: Id<Group>, lastNotificationId: Id<InboxNotification>): Either<InboxNotificationBatch, Throwable>

    /**
     * The total and unread counts of [groupId]'s inbox, or the failure of fetching them.
     */
    suspend fun getNotificationStats(groupId: Id<Group>): Either<InboxStats, Throwable>
}
