/*
 * Registers the Android bindings for the Rustici data layer as four Koin factory definitions, so
 * every request builds a new instance with its dependencies resolved from the graph.
 */
package com.m360.android.rustici.di

import com.m360.android.rustici.data.AndroidFileUnzipper
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.rustici.data.FileUnzipper
import com.m360.mobile.rustici.data.FileWriter
import com.m360.mobile.rustici.data.RusticiFileDownloader
import org.koin.core.module.Module
import org.koin.dsl.module

val rusticiAndroidModule: Module = module(moduleDeclaration = RusticiAndroidModuleDefinition)

internal object RusticiAndroidModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factory<FileWriter> { FileWriter(get()) }

        module.factory<FileUnzipper> { AndroidFileUnzipper() }

        module.factory<RusticiFileDownloader> { RusticiFileDownloader(get(), get()) }

        // The path provider comes from FilePathProviderFactory, which resolves its own dependency
        // from this same scope.
        module.factory<FilePathProvider>(definition = FilePathProviderFactory)
    }
}
