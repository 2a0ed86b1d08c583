/*
 * Declares Koin factories for the offline feature. A request for MediaContentRepository gets the
 * API-backed implementation, built from an HTTP client, a MediaRepository and a
 * LocalMediaContentSource.
 */
package com.m360.mobile.offline.di

import com.m360.mobile.attempt.data.CourseContextRepository
import com.m360.mobile.media.core.boundary.MediaContentRepository
import com.m360.mobile.media.data.ApiMediaContentRepository
import com.m360.mobile.offline.core.boundary.OfflineContentRepository
import com.m360.mobile.richtext.RichTextParser
import org.koin.dsl.module

val offlineModule = module {
    factory<MediaContentRepository> { ApiMediaContentRepository(get(), get(), get()) }
    factory { OfflineContentRepository(get()) }
    factory { RichTextParser() }
    factory { CourseContextRepository(get()) }
}
