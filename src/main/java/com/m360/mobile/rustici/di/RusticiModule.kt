/*
 * Registers the Rustici API as one shared single. The two repositories and the four interactors
 * are factories, so each injection builds a new one.
 */
package com.m360.mobile.rustici.di

import com.m360.mobile.rustici.core.interactor.CloseCourseInteractor
import com.m360.mobile.rustici.core.interactor.GetLaunchLinkInteractor
import com.m360.mobile.rustici.core.interactor.GetOfflineCourseLaunchLinkInteractor
import com.m360.mobile.rustici.core.interactor.PrepareCourseInteractor
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.rustici.data.OnlineRusticiRepository
import com.m360.mobile.rustici.data.api.RusticiApi
import org.koin.dsl.module

val rusticiModule = module {
    // Needs an HttpClient bound in another loaded module.
    single { RusticiApi(get()) }
    factory { OnlineRusticiRepository(get(), get()) }
    factory { OfflineRusticiRepository(get(), get()) }
    // Its five get() calls are resolved by parameter type.
    factory { PrepareCourseInteractor(get(), get(), get(), get(), get()) }
    factory { GetOfflineCourseLaunchLinkInteractor(get()) }
    factory { CloseCourseInteractor(get(), get()) }
    factory { GetLaunchLinkInteractor(get()) }
}
