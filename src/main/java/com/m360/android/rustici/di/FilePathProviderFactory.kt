/*
 * Koin definition that builds the Android FilePathProvider from a dependency resolved in the
 * requesting scope, ignoring any passed parameters.
 */
package com.m360.android.rustici.di

import com.m360.android.rustici.data.AndroidFilePathProvider
import com.m360.mobile.rustici.data.FilePathProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FilePathProviderFactory : (Scope, ParametersHolder) -> FilePathProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FilePathProvider {
        return AndroidFilePathProvider(scope.get())
    }
}
