package com.m360.mobile.media.core.boundary

import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

/**
 * The files of the API's contents, and where the device keeps them.
 */
interface MediaContentRepository {
    fun getRusticiPlayerZipFile(): MediaContent
    fun getCourseImage(courseId: Id<Course>, companyId: Id<Company>): MediaContent
    /**
     * Fails when the media itself cannot be fetched.
     */
    suspend fun getMediaContent(mediaId: Id<Media>): Either<MediaContent, Throwable>

    /** Fetches a remote content into its file; a local one is already there. */
    suspend fun downloadMediaContent(mediaContent: MediaContent): Either<MediaContent.Local, Throwable>

    /**
     * In the API implementation, onDownloaded runs only on success, before the result is returned.
     */
    suspend fun downloadMediaThumbnail(mediaContent: MediaContent, onDownloaded: (MediaContent.Local) -> Unit): Either<MediaContent.Local, Throwable>
}
