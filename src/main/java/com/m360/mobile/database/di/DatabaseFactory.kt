/*
 * Registers the app's M360Database as a Koin singleton on an Android SQLite driver. The database
 * gets the list and pair column adapters from the same container, looked up by their
 * ColumnAdapterType names. Those adapters must therefore be bound before the database is first
 * resolved. The exported module is built from DatabaseCommonModuleDefinition.
 */
package com.m360.mobile.database.di

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.m360.mobile.database.M360Database
import com.m360.mobile.database.attempt.DbUserAnswer
import com.m360.mobile.database.course.DbCourse
import com.m360.mobile.database.util.ColumnAdapterType
import org.koin.core.qualifier.named
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Registers the app's database, stored in the app's "m360.db" file, with the column adapters
 * registered under their [ColumnAdapterType] names.
 */
internal fun databaseFactory(module: Module) {
    module.single {
        // One list adapter serves every list column; the adapters are passed by position, so each
        // argument must line up with the matching adapter parameter of DbCourse.Adapter or
        // DbUserAnswer.Adapter.
        val list: ColumnAdapter<List<String>, String> = get(named(ColumnAdapterType.STRING_LIST))
        val pair: ColumnAdapter<Pair<String, String>, String> = get(named(ColumnAdapterType.STRING_PAIR))
        M360Database(
            AndroidSqliteDriver(M360Database.Schema, androidContext(), DATABASE_NAME),
            DbCourse.Adapter(list, list, list),
            DbUserAnswer.Adapter(pair, list, list, list, list, list, pair, pair),
        )
    }
}

private const val DATABASE_NAME = "m360.db"

val databaseModule = module(moduleDeclaration = DatabaseCommonModuleDefinition)
