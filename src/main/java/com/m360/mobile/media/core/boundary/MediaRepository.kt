/*
 * Declares how a media is read and how its content is written to a file, each call returning
 * either the value or a Throwable.
 */
package com.m360.mobile.media.core.boundary

import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

interface MediaRepository {
    suspend fun getMedia(id: Id<Media>): Either<Media, Throwable>

    /**
     * Writes the content of [media] to [filePath].
     */
    suspend fun downloadContent(media: Media, filePath: String): Either<Unit, Throwable>
}
