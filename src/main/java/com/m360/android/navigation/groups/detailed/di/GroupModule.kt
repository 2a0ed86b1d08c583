/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.groups.detailed.di

import dagger.Module

@Module
class GroupModule
