/*
 * Declares Dagger scopes for activity and fragment lifetimes, a module that provides a lifecycle's
 * coroutine scope, and four modules with no bindings.
 */
package com.m360.android.util.di

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineScope
import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScoped

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScoped

/**
 * The coroutine scope of the screen's lifecycle: cancelled when the bound owner is destroyed.
 */
@Module
class LifecycleBoundScopeModule {
    /**
     * Work launched in this scope is cancelled when the owner is destroyed, so it must not need to
     * outlive the screen.
     */
    @Provides
    fun coroutineScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}

@Module
class ActivityContextModule

@Module
class ActivityModule

@Module
class FragmentManagerActivityModule

@Module
class LifecycleOwnerActivityModule
