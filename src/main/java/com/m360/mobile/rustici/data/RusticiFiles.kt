package com.m360.mobile.rustici.data

import android.content.Context
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.util.Id
import io.ktor.client.HttpClient
import java.io.File

/**
 * Where the Rustici player and courses are kept on the device; null when a path can't be had.
 */
interface FilePathProvider {
    /**
     * A course's paths depend on its id only, not on the user.
     */
    fun getCourseDirectoryPath(courseId: Id<RusticiCourse>): String?
    fun getCourseZipFilePath(courseId: Id<RusticiCourse>): String?
    fun getPlayerHomeWebPagePath(): String?
    fun getPlayerConfigurationFilePath(): String?
    fun getPlayerDirectoryPath(): String?
    fun getPlayerZipFilePath(): String?
}

interface FileUnzipper {
    /**
     * Extracts [zipFile] into [destinationDirectory]; false when it could not.
     */
    fun unzip(zipFile: String, destinationDirectory: String): Boolean
}

/**
 * Writes text files of the Rustici player.
 */
class FileWriter(private val context: Context) {

    /**
     * Creates missing parent directories first, then replaces any existing file with [content] as
     * UTF-8.
     */
    fun write(content: String, path: String) {
        File(path).apply { parentFile?.mkdirs() }.writeText(content)
    }
}

/**
 * The Rustici files fetched from the API; its downloads go through the media content repository.
 */
class RusticiFileDownloader(client: HttpClient, filePathProvider: FilePathProvider)
