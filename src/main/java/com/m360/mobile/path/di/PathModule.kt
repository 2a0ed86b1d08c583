/*
 * Registers the path feature's dependencies in a Koin module. The five repositories are singles,
 * so one API-backed instance is shared by everyone who asks. The two interactors are factories,
 * built anew on each request.
 */
package com.m360.mobile.path.di

import com.m360.mobile.certificate.core.repository.CertificateRepository
import com.m360.mobile.certificate.data.ApiCertificateRepository
import com.m360.mobile.classroom.core.boundary.ClassroomRepository
import com.m360.mobile.classroom.data.ApiClassroomRepository
import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.path.core.interactor.LoadDetailedPathInteractor
import com.m360.mobile.path.core.interactor.PathTrackingOfflineUpdater
import com.m360.mobile.path.data.ApiPathRepository
import com.m360.mobile.platform.core.PlatformRepository
import com.m360.mobile.platform.data.ApiPlatformRepository
import com.m360.mobile.program.core.boundary.ProgramRepository
import com.m360.mobile.program.data.ApiProgramRepository
import org.koin.dsl.module

val pathModule = module {
    single<PathRepository> { ApiPathRepository(get()) }
    single<ProgramRepository> { ApiProgramRepository(get()) }
    single<ClassroomRepository> { ApiClassroomRepository(get()) }
    single<CertificateRepository> { ApiCertificateRepository(get()) }
    single<PlatformRepository> { ApiPlatformRepository(get()) }
    factory { PathTrackingOfflineUpdater(get()) }
    // Koin resolves each of the ten get() calls by the parameter's type, so each of them must be
    // bound in some loaded module or creation fails.
    factory { LoadDetailedPathInteractor(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}
