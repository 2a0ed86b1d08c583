/*
 * Koin bindings for the forum feature: the post and reaction repositories as singletons built on
 * the container's HttpClient.
 */
package com.m360.mobile.forum.di

import com.m360.mobile.forum.core.boundary.ForumRepository
import com.m360.mobile.forum.data.ApiForumRepository
import com.m360.mobile.reactions.core.boundary.ReactionsRepository
import com.m360.mobile.reactions.data.ApiReactionsRepository
import org.koin.dsl.module

val forumModule = module {
    single<ForumRepository> { ApiForumRepository(get()) }
    single<ReactionsRepository> { ApiReactionsRepository(get()) }
}
