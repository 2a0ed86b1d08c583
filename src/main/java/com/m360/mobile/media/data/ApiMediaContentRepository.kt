/*
 * Describes each content as a Remote that holds an API path and a local destination, then turns it
 * into a Local by downloading it. The destination paths come from the local source.
 * getMediaContent fetches the media first, because that path needs the whole Media.
 * downloadMediaContent does the fetch for every kind of content, thumbnails included.
 */
package com.m360.mobile.media.data

import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.media.core.boundary.MediaContentRepository
import com.m360.mobile.media.core.boundary.MediaRepository
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.Success
import com.m360.mobile.util.network.apiCall
import com.m360.mobile.util.toId
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.io.File

/**
 * The API's files, fetched over the app's HTTP client into the places [localMediaContentSource]
 * gives them.
 */
class ApiMediaContentRepository(
    private val client: HttpClient,
    private val mediaRepository: MediaRepository,
    private val localMediaContentSource: LocalMediaContentSource,
) : MediaContentRepository {

    /**
     * The id is a fixed string, and the path is that of the local source's player zip.
     */
    override fun getRusticiPlayerZipFile(): MediaContent =
        MediaContent.Remote(RUSTICI_PLAYER_ID.toId<Any>(), "rustici/player", localMediaContentSource.getRusticiPlayerZipFile().filePath)

    /**
     * The thumbnail path is keyed by the course id with a png extension.
     */
    override fun getCourseImage(courseId: Id<Course>, companyId: Id<Company>): MediaContent = MediaContent.Remote(
        courseId,
        "companies/${companyId.raw}/courses/${courseId.raw}/image",
        localMediaContentSource.getMediaThumbnailDestinationFilePath(courseId, "png"),
    )

    override suspend fun getMediaContent(mediaId: Id<Media>): Either<MediaContent, Throwable> =
        mediaRepository.getMedia(mediaId).map { media ->
            MediaContent.Remote(mediaId, "medias/${mediaId.raw}/file", localMediaContentSource.getMediaContentDestinationFilePath(media))
        }

    /**
     * A Local is returned as it is, with no request and no check of outdated.
     */
    override suspend fun downloadMediaContent(mediaContent: MediaContent): Either<MediaContent.Local, Throwable> = when (mediaContent) {
        is MediaContent.Local -> Success(mediaContent)
        is MediaContent.Remote -> apiCall {
            val bytes = client.get(mediaContent.url).readRawBytes()
            // Creates any missing parent folders first; writeBytes then overwrites the whole file.
            File(mediaContent.filePath).apply { parentFile?.mkdirs() }.writeBytes(bytes)
            // The fresh copy is marked up to date and keeps the Remote's entity id.
            MediaContent.Local(mediaContent.filePath, false, mediaContent.entityId)
        }
    }

    override suspend fun downloadMediaThumbnail(
        mediaContent: MediaContent,
        onDownloaded: (MediaContent.Local) -> Unit,
    ): Either<MediaContent.Local, Throwable> = downloadMediaContent(mediaContent).onFirst(onDownloaded)

    private companion object {
        const val RUSTICI_PLAYER_ID = "rustici_player"
    }
}
