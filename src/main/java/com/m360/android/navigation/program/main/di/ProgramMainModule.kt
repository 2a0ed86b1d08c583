/*
 * Declares a Dagger module that provides no bindings.
 */
package com.m360.android.navigation.program.main.di

import dagger.Module

@Module
class ProgramMainModule
