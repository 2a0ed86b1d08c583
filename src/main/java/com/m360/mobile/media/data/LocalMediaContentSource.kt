/*
 * Declares the device-side file store: where each kind of file goes, lookups of what is already
 * there, copies and deletions.
 */
package com.m360.mobile.media.data

import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.util.Id

/**
 * The files the app keeps on the device: media, thumbnails, Rustici zips and sheet PDFs.
 */
interface LocalMediaContentSource {
    fun getRusticiPlayerZipFile(): MediaContent.Local
    fun getRusticiCourseZipFile(courseId: String): MediaContent.Local
    fun deleteRusticiCourseZipFile(courseId: String)
    /**
     * LoadPdfFileInteractor treats null, like an outdated copy, as a reason to download.
     */
    fun getMediaContent(media: Media): MediaContent.Local?
    fun copyMediaContent(media: Media, mediaContent: MediaContent.Local, fileName: String): MediaContent.Local
    fun deleteMediaContent(mediaId: Id<Media>): Boolean
    /**
     * Takes the whole Media, not just its id, unlike the thumbnail path.
     */
    fun getMediaContentDestinationFilePath(media: Media): String
    fun getMediaThumbnail(id: Id<*>): MediaContent.Local?
    fun getMediaThumbnailDestinationFilePath(id: Id<*>, extension: String): String
    fun deleteMediaThumbnail(id: Id<*>): Boolean
    fun getSheetPdfDestinationFilePath(id: String, fileName: String): String
}
