/*
 * Reads a media's metadata from medias/{id} and its bytes from medias/{id}/content through the
 * app's HTTP client, wrapping each call in apiCall.
 */
package com.m360.mobile.media.data

import com.m360.mobile.media.core.boundary.MediaRepository
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.io.File

/**
 * The medias as the API serves them.
 */
class ApiMediaRepository(private val client: HttpClient) : MediaRepository {

    override suspend fun getMedia(id: Id<Media>): Either<Media, Throwable> = apiCall { client.get("medias/${id.raw}").body<Media>() }

    override suspend fun downloadContent(media: Media, filePath: String): Either<Unit, Throwable> = apiCall {
        val bytes = client.get("medias/${media.id.raw}/content").readRawBytes()
        // The whole response is held in memory before the file is written, and missing parent
        // folders are created.
        File(filePath).apply { parentFile?.mkdirs() }.writeBytes(bytes)
    }
}
