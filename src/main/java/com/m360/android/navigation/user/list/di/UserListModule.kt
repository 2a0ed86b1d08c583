/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.user.list.di

import dagger.Module

@Module
class UserListModule
