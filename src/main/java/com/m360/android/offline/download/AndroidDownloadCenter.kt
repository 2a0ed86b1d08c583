/*
 * Forwards a course download, by its uid, to CourseDownloader with null as the second argument.
 */
package com.m360.android.offline.download

import com.m360.android.offline.download.downloaders.CourseDownloader

/**
 * Starts the downloads of offline contents.
 */
class AndroidDownloadCenter(private val courseDownloader: CourseDownloader) {
    fun downloadCourse(courseUid: String) = courseDownloader.download(courseUid, null)
}
