/*
 * Declares an empty Dagger module that provides no bindings.
 */
package com.m360.android.search.di

import dagger.Module

@Module
class SearchNavigatorModule
