package com.m360.android.di

import android.content.Context
import com.m360.android.M360Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

/**
 * The app's Dagger graph: the screens of [ActivityBindingModule], with the application as Context.
 */
@Component(modules = [AndroidSupportInjectionModule::class, ActivityBindingModule::class])
interface AppComponent : AndroidInjector<M360Application> {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
