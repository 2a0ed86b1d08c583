/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.program.modules.di

import dagger.Module

@Module
class ProgramModulesModule
