/*
 * Carries a forum post id and a reply-mode flag to whichever navigator handles forum navigation.
 */
package com.m360.mobile.forum.navigation

import com.m360.mobile.util.navigation.Navigation

data class ForumNavigation(
    val postId: String,
    val isReplyMode: Boolean = false,
) : Navigation()

interface ForumNavigator {
    fun navigate(forumNavigation: ForumNavigation)
}
