/*
 * Runs the inbox interactors against the seeded backend. Before each test, the setup signs in and
 * stores the returned tokens in the AuthenticationDelegate that authenticated requests use. The
 * tests check paging and stats, the 403 and 401 statuses, and the way a stats failure affects the
 * notifications interactor, using a repository that delegates to the real one.
 */
package com.m360.mobile.inbox

import com.m360.mobile.BackendTest
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.inbox.core.interactor.GetInboxNotificationsInteractor
import com.m360.mobile.inbox.core.interactor.GetInboxNotificationsInteractor.Response
import com.m360.mobile.inbox.core.interactor.GetInboxStatsInteractor
import com.m360.mobile.inbox.core.model.InboxStats
import com.m360.mobile.inbox.core.repository.InboxRepository
import com.m360.mobile.inbox.di.inboxModule
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Id
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.AuthenticationDelegate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class InboxInteractorsTest : BackendTest(inboxModule) {
    private val notifications = koin.get<GetInboxNotificationsInteractor>()
    private val acme = Id<Group>("g-acme")

    @Before
    fun signIn() = runBlocking {
        // The empty third argument is passed as is to authenticate.
        val tokens = koin.get<AuthApi>().authenticate("ann@acme.test", "secret", "").getOrThrow()
        koin.get<AuthenticationDelegate>().setApiTokens(ApiTokens(tokens.token, tokens.refreshToken))
    }

    /**
     * Casts on purpose: a Success, or an error that is not an ApiRequest, fails the test with a
     * ClassCastException.
     */
    private fun Response.failureStatus() = ((this as Response.Failure).error as M360Error.ApiRequest).statusCode

    @Test
    fun pagesFollowTheLastNotificationAndStatsComeOnlyOnRefresh() = runBlocking {
        // An empty id asks for the first page. Asking for stats adds them to the response, here 3
        // in total with 2 unread.
        val first = notifications.execute(acme, Id(""), shouldRefreshStats = true) as Response.Success
        assertEquals(listOf("n1", "n2"), first.notificationBatch.notifications.map { it.id.raw })
        assertEquals(true, first.notificationBatch.hasMore)
        assertEquals(InboxStats(total = 3, unread = 2), first.stats)

        // The next page starts after the last notification received. Stats are not requested this
        // time, so they are null.
        val next = notifications.execute(acme, first.notificationBatch.notifications.last().id) as Response.Success
        assertEquals(listOf("n3"), next.notificationBatch.notifications.map { it.id.raw })
        assertEquals(false, next.notificationBatch.hasMore)
        assertNull(next.stats)
    }

    @Test
    fun statsAloneAndFailures() = runBlocking {
        assertEquals(GetInboxStatsInteractor.Response.Success(InboxStats(3, 2)), koin.get<GetInboxStatsInteractor>().execute(acme))
        val otherGroup = Id<Group>("g-umbrella")
        // The signed-in account gets 403 for a group it is not allowed to read.
        assertEquals(403, notifications.execute(otherGroup, Id(""), shouldRefreshStats = false).failureStatus())

        // Class delegation keeps every repository call real except getNotificationStats, which
        // always fails.
        val statsDown = object : InboxRepository by koin.get<InboxRepository>() {
            override suspend fun getNotificationStats(groupId: Id<Group>) = Failure(IllegalStateException("stats down"))
        }
        // When stats are requested, their failure fails the whole response, and the error's cause
        // carries the original exception.
        assertEquals("stats down", (GetInboxNotificationsInteractor(statsDown).execute(acme, Id(""), true) as Response.Failure).error.cause?.message)
        // Without stats, the same repository gives a Success.
        assertEquals(true, GetInboxNotificationsInteractor(statsDown).execute(acme, Id(""), false) is Response.Success)

        // An access token the backend rejects, with no refresh token, leaves nothing to refresh
        // with, so both calls fail with 401.
        koin.get<AuthenticationDelegate>().setApiTokens(ApiTokens("stale-access", null))
        assertEquals(401, notifications.execute(acme, Id(""), shouldRefreshStats = true).failureStatus())
        assertEquals(true, koin.get<GetInboxStatsInteractor>().execute(acme) is GetInboxStatsInteractor.Response.Failure)
    }
}
