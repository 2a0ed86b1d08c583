/*
 * Reads the media's metadata first, then asks the local source for its stored copy. A missing or
 * outdated copy is downloaded to the path the local source chooses. Any error along the way is
 * reported and returned as Failure.
 */
package com.m360.mobile.media.core.interactor

import com.m360.mobile.media.core.boundary.MediaRepository
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.util.Success
import com.m360.mobile.util.Id
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.error.report
import com.m360.mobile.util.error.toM360Error

/**
 * The PDF of a media as a file on the device: the copy kept there while it is up to date, else a
 * new download.
 */
class LoadPdfFileInteractor(
    private val mediaRepository: MediaRepository,
    private val localMediaContentSource: LocalMediaContentSource,
) {
    data class Request(val mediaId: Id<Media>)

    sealed class Response {
        data class Success(val filePath: String) : Response()
        data class Failure(val error: M360Error) : Response()
    }

    /**
     * flatMap runs the lookup only when getMedia succeeds, so a failure there goes straight to
     * fold.
     */
    suspend fun load(request: Request): Response = mediaRepository.getMedia(request.mediaId)
        .flatMap { media ->
            val localContent = localMediaContentSource.getMediaContent(media)
            if (localContent != null && !localContent.outdated) {
                Success(localContent.filePath)
            } else {
                val filePath = localMediaContentSource.getMediaContentDestinationFilePath(media)
                // Success carries the destination path, since downloadContent itself yields only
                // Unit.
                mediaRepository.downloadContent(media, filePath).map { filePath }
            }
        }
        .fold({ Response.Success(it) }, { error -> Response.Failure(error.toM360Error().also { it.report() }) })
}
