package com.m360.android.di

import android.content.Context
import com.m360.android.M360Application
import com.m360.android.offline.di.OfflineDownloadModule
import com.m360.android.offline.download.core.CourseDownloadInteractor
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

/**
 * The app's Dagger graph: the screens of [ActivityBindingModule] and the course downloads, with the
 * application as Context.
 */
@Component(modules = [AndroidSupportInjectionModule::class, ActivityBindingModule::class, OfflineDownloadModule::class])
interface AppComponent : AndroidInjector<M360Application> {

    /**
     * Exposed for code that holds the component instead of being injected by it.
     */
    fun courseDownloadInteractor(): CourseDownloadInteractor

    @Component.Factory
    interface Factory {
        /**
         * M360Application passes itself here, so the bound Context is the application.
         */
        fun create(@BindsInstance context: Context): AppComponent
    }
}
