/*
 * Builds a Koin module that wires the Android offline download and deletion components. The caller
 * decides how the notification center is registered, and the module mirrors that choice as a
 * factory or a single. Every other entry is a constructor reference, so Koin supplies each
 * constructor's arguments.
 */
package com.m360.android.offline.di

import com.m360.android.core.utils.notification.NotificationCenter
import com.m360.android.offline.download.downloaders.CourseDownloader
import com.m360.android.offline.download.downloaders.ElementDownloader
import com.m360.android.offline.download.downloaders.PathDownloader
import com.m360.android.offline.download.downloaders.ProgramDownloader
import com.m360.android.offline.download.downloaders.RusticiPlayerDownloader
import com.m360.android.offline.download.downloaders.ScormAttemptTemplateDownloader
import com.m360.android.offline.download.notification.DownloadManager
import com.m360.android.offline.download.notification.GlobalDownloadNotificationHandler
import com.m360.android.offline.download.utils.DiskSpaceWatcher
import com.m360.android.offline.sync.core.interactor.util.DeleteOfflineCourse
import com.m360.android.offline.sync.core.interactor.util.DeleteOfflineElement
import com.m360.android.offline.ui.path.PathDownloadPresenter
import com.m360.mobile.util.di.DependencyDefinition
import com.m360.mobile.util.di.Factory
import com.m360.mobile.util.di.Single
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * The qualifier and the createdAtStart flag are passed through unchanged, so a qualified
 * notification center resolves only under that same qualifier.
 */
fun offlineAndroidModule(notificationCenter: DependencyDefinition<NotificationCenter>) = module {
    // Register the notification center as factory or singleton, depending on the given definition
    when (notificationCenter) {
        is Factory -> factory(notificationCenter.qualifier, notificationCenter.definition)
        is Single -> single(notificationCenter.qualifier, notificationCenter.createdAtStart, notificationCenter.definition)
    }

    // Each factoryOf entry builds a new instance on every lookup; an unregistered constructor
    // parameter type fails when resolved.
    factoryOf(::ScormAttemptTemplateDownloader)
    factoryOf(::DeleteOfflineElement)
    factoryOf(::DeleteOfflineCourse)
    factoryOf(::DiskSpaceWatcher)
    factoryOf(::CourseDownloader)
    factoryOf(::ElementDownloader)
    factoryOf(::PathDownloadPresenter)
    factoryOf(::ProgramDownloader)
    factoryOf(::PathDownloader)
    // singleOf keeps one instance per Koin container, so every consumer of these two shares their
    // state.
    singleOf(::GlobalDownloadNotificationHandler)
    singleOf(::DownloadManager)
    factoryOf(::RusticiPlayerDownloader)
}
