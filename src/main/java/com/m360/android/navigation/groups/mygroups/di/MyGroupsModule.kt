/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.groups.mygroups.di

import dagger.Module

@Module
class MyGroupsModule
