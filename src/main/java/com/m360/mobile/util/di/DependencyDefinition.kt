package com.m360.mobile.util.di

import org.koin.core.definition.Definition
import org.koin.core.qualifier.Qualifier

/**
 * How a module registers a dependency that its caller creates: a new one each time, or one shared.
 */
sealed class DependencyDefinition<T>

class Factory<T>(val qualifier: Qualifier? = null, val definition: Definition<T>) : DependencyDefinition<T>()

/**
 * createdAtStart asks Koin to build the single when it starts, not on first use.
 */
class Single<T>(val qualifier: Qualifier? = null, val createdAtStart: Boolean = false, val definition: Definition<T>) : DependencyDefinition<T>()
