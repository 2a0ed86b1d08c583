package com.m360.mobile.database.di

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.m360.mobile.database.M360Database
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Registers the app's database, stored in the app's "m360.db" file.
 */
internal fun databaseFactory(module: Module) {
    module.single { M360Database(AndroidSqliteDriver(M360Database.Schema, androidContext(), DATABASE_NAME)) }
}

private const val DATABASE_NAME = "m360.db"

val databaseModule = module(moduleDeclaration = DatabaseCommonModuleDefinition)
