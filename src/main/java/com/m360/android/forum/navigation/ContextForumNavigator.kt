/*
 * Opens the forum screen for a post. It builds the NewsFeedForumActivity intent from the post id,
 * resolves a home intent for the Feed tab from Koin, and passes both intents to the startActivity
 * extension imported from util.extensions.
 */
package com.m360.android.forum.navigation

import android.app.Activity
import android.content.Intent

import com.m360.android.forum.ui.forum.view.NewsFeedForumActivity
import com.m360.android.util.extensions.startActivity
import com.m360.mobile.forum.navigation.ForumNavigation
import com.m360.mobile.forum.navigation.ForumNavigator
import com.m360.mobile.util.navigation.HomeTab
import com.m360.mobile.util.navigation.homeIntentQualifier

import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent

class ContextForumNavigator(private val context: Activity) : ForumNavigator {

    override fun navigate(forumNavigation: ForumNavigation) {
        val forumIntent = NewsFeedForumActivity.Factory.newIntent(
            context, forumNavigation.postId
        )
        // Resolved from Koin's global container by qualifier, with HomeTab.Feed as the definition
        // parameter. Koin throws if no matching definition is registered.
        val homeIntent: Intent = KoinJavaComponent.getKoin().get(homeIntentQualifier) {
            parametersOf(HomeTab.Feed)
        }

        context.startActivity(forumIntent, homeIntent)
    }
}
