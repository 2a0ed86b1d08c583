/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.course.di

import dagger.Module

@Module
class CourseFragmentModule
