/*
 * Each provider looks its class up in the global Koin instance whenever Dagger calls it. Koin must
 * therefore be started before Dagger injects these classes.
 */
package com.m360.android.offline.di

import com.m360.android.offline.download.AndroidDownloadCenter
import com.m360.mobile.attempt.data.CourseContextRepository
import dagger.Module
import dagger.Provides
import org.koin.java.KoinJavaComponent

/**
 * Hands the Koin graph's download classes to the Dagger graph.
 */
@Module
class OfflineDownloadModule {
    @Provides
    fun downloadCenter(): AndroidDownloadCenter = KoinJavaComponent.getKoin().get()

    @Provides
    fun courseContextRepository(): CourseContextRepository = KoinJavaComponent.getKoin().get()
}
