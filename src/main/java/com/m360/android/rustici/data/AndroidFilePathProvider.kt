/*
 * Builds file paths for downloaded courses and the web player under the app's external files area.
 * When that area is unavailable, the paths fall back to a folder under the internal files
 * directory. Each directory getter resolves its folder again on every call.
 */
package com.m360.android.rustici.data

import android.content.Context
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.util.Id
import java.io.File

class AndroidFilePathProvider(
    private val context: Context,
) : FilePathProvider {

    /**
     * With raw id "abc" this is .../Rustici/Downloads/Courses/abc, and the zip below is abc.zip in
     * that same folder.
     */
    override fun getCourseDirectoryPath(courseId: Id<RusticiCourse>): String =
        File(coursesDirectory, courseId.raw).path

    override fun getCourseZipFilePath(courseId: Id<RusticiCourse>): String =
        File(coursesDirectory, "${courseId.raw}.zip").path

    private val coursesDirectory: File
        get() {
            val path = "Rustici${File.separator}Downloads${File.separator}Courses"
            // getExternalFilesDir returns null when shared storage is unavailable, and only then
            // is the internal fallback built.
            return context.getExternalFilesDir(path) ?: createDirectory(path, context)
        }

    override fun getPlayerHomeWebPagePath(): String =
        File(playerDirectory, "modern.html").path

    override fun getPlayerConfigurationFilePath(): String =
        File(playerDirectory, "configuration.js").path

    override fun getPlayerDirectoryPath(): String =
        playerDirectory.path

    private val playerDirectory: File
        get() {
            // Spelled with a lowercase root, unlike the Rustici downloads paths.
            val path = "rustici${File.separator}player"
            return context.getExternalFilesDir(path) ?: createDirectory(path, context)
        }

    /**
     * The player archive sits directly in the downloads folder where the media source keeps it,
     * beside the courses subfolder rather than inside it.
     */
    override fun getPlayerZipFilePath(): String =
        File(rusticiDirectory, "player.zip").path

    private val rusticiDirectory: File
        get() = "Rustici${File.separator}Downloads".let { context.getExternalFilesDir(it) ?: createDirectory(it, context) }

    /**
     * Mirrors the relative path under filesDir and creates missing parents; the File is returned
     * whatever mkdirs reports.
     */
    private fun createDirectory(name: String, context: Context): File {
        val path = context.filesDir.absolutePath + File.separator + name
        return File(path).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }
}
