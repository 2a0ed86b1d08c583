package com.m360.mobile.inbox.core.model

import com.m360.mobile.util.Id

data class InboxNotification(
    val id: Id<InboxNotification>,
    val message: String,
    val isRead: Boolean,
)

/**
 * A page of a group's notifications; [hasMore] when more follow the last one.
 */
data class InboxNotificationBatch(
    val notifications: List<InboxNotification>,
    val hasMore: Boolean,
)

/**
 * Counts as the API reports them; nothing here checks that unread is at most total.
 */
data class InboxStats(
    val total: Int,
    val unread: Int,
)
