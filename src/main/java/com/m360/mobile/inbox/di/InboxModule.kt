/*
 * Koin bindings for the inbox: a single ApiInboxRepository serves as the InboxRepository. Each
 * interactor is a factory, built anew for each injection and given that repository.
 */
package com.m360.mobile.inbox.di

import com.m360.mobile.inbox.core.interactor.GetInboxNotificationsInteractor
import com.m360.mobile.inbox.core.interactor.GetInboxStatsInteractor
import com.m360.mobile.inbox.core.repository.InboxRepository
import com.m360.mobile.inbox.data.ApiInboxRepository
import org.koin.dsl.module

val inboxModule = module {
    single<InboxRepository> { ApiInboxRepository(get()) }
    factory { GetInboxNotificationsInteractor(get()) }
    factory { GetInboxStatsInteractor(get()) }
}
