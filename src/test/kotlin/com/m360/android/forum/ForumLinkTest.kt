/*
 * Follows a "like" deep link from the backend seed, signed in, through to the post's screen. The
 * link is resolved only for a path of exactly twenty-four hexadecimal characters. It is refused
 * with no backend call when signed out. An unknown like or a missing post fails with the 404
 * ApiRequest instead of a navigation.
 */
package com.m360.android.forum

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.forum.navigation.ContextForumNavigator
import com.m360.android.forum.ui.forum.view.NewsFeedForumActivity
import com.m360.android.navigation.home.HomeActivity
import com.m360.mobile.deeplink.DeepLink
import com.m360.mobile.deeplink.route.LikeRoute
import com.m360.mobile.forum.navigation.ForumNavigation
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.navigation.HomeTab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ForumLinkTest : AppTest() {
    /**
     * Resolved from Koin on each use.
     */
    private val deepLink get() = koin.get<DeepLink>()
    private fun link(id: String) = "https://app.m360.test/home/like/$id"
    private fun open(id: String) = runBlocking { deepLink.open(link(id)) }

    @Test
    fun likeLinkOpensThePostAboveTheFeed() {
        signIn("bob@globex.test", "hunter2")
        // Opening gives a nullable Either; here it must hold a ForumNavigation to that post id.
        val navigation = open("6a0000000000000000000001")!!.getOrThrow()
        assertEquals(ForumNavigation("5f0c0ffee0000000000000a1"), navigation)

        // A plain resumed activity only serves as the context the navigator starts its screens
        // from.
        val host = setUpActivity(Activity::class.java).get()
        ContextForumNavigator(host).navigate(navigation as ForumNavigation)
        // the latest started comes first: the post, started above home
        val post = shadowOf(host).nextStartedActivity
        val home = shadowOf(host).nextStartedActivity
        // Compared as URIs, since the intents are different objects with the same content.
        assertEquals(HomeActivity.newIntent(app, HomeTab.Feed).toUri(0), home.toUri(0))
        assertEquals(NewsFeedForumActivity::class.java.name, post.component!!.className)

        launchActivity<NewsFeedForumActivity>(post).onActivity { activity ->
            val text = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
            // The post loads from the backend after launch, so the main looper runs until the text
            // appears.
            idleUntil { text.text.isNotEmpty() }
            assertEquals("Welcome to the feed", text.text)
        }
    }

    @Test
    fun onlyALikePathWithTwentyFourHexCharactersHasARoute() {
        assertEquals(LikeRoute("6a0000000000000000000001"), deepLink.resolve(link("6a0000000000000000000001")))
        // Twenty-three characters, a non-hex "g" and an extra path segment all resolve to null.
        listOf("6a000000000000000000001", "6a000000000000000000000g", "6a0000000000000000000001/more").forEach {
            assertNull(deepLink.resolve(link(it)))
        }
    }

    @Test
    fun signedOutTheLinkIsRefusedBeforeAnyCall() {
        // Signed out, open gives null and the backend records no call.
        assertNull(open("6a0000000000000000000001"))
        assertTrue(backend.calls.isEmpty())
    }

    @Test
    fun unknownLikeOrMissingPostFailsWithoutNavigation() {
        signIn("bob@globex.test", "hunter2")
        // The like itself is not found, so the failure is the 404 ApiRequest from its lookup.
        val unknown = open("6affffffffffffffffffffff")!!.secondOrNull as M360Error.ApiRequest
        assertEquals(404, unknown.statusCode)
        val missingPost = open("6a0000000000000000000002")!!.secondOrNull as M360Error.ApiRequest
        // The like resolves but its post does not: the last call is the GET of that post, answered
        // with 404.
        assertEquals(404 to "GET posts/5f0c0ffee0000000000000ff", missingPost.statusCode to backend.calls.last())
    }
}
