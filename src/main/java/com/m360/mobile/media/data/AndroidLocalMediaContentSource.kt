/*
 * Maps media files, thumbnails, course archives and sheet PDFs to paths in the app's external
 * files directories. When an external directory is unavailable, it uses a folder under internal
 * files storage instead. Each media item gets its own folder named by its id, and stored files
 * there are named by the modification time in milliseconds. That way the destination path given
 * for a download is the same file that getMediaContent finds later. Lookups try the current
 * version, then the newest stored one, then a flat file in the media root, and the last two are
 * flagged outdated.
 */
package com.m360.mobile.media.data

import android.content.Context
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import java.io.File

internal class AndroidLocalMediaContentSource(
    private val context: Context,
): LocalMediaContentSource {
    /**
     * Appends the name to the internal filesDir and creates any missing parent folders; the result
     * of mkdirs is not checked.
     */
    private fun createFileDir(context: Context, dirName: String): File {
        val internalAppFilesRoot = context.filesDir.absolutePath
        return File(internalAppFilesRoot + File.separator + dirName).apply {
            if (!exists()) { mkdirs() }
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available, which sends the path
     * to internal storage.
     */
    private val rusticiDir: File by lazy {
        context.getExternalFilesDir(RUSTICI_DIR_NAME) ?: createFileDir(context, RUSTICI_DIR_NAME)
    }
    override fun getRusticiPlayerZipFile(): MediaContent.Local {
        return MediaContent.Local(File(rusticiDir, RUSTICI_PLAYER_FILE_NAME).path, true)
    }

    private val rusticiCourseDir: File by lazy {
        context.getExternalFilesDir(RUSTICI_COURSES_DIR_NAME) ?: createFileDir(context, RUSTICI_COURSES_DIR_NAME)
    }
    /**
     * For example, course "abc" maps to Rustici/Downloads/Courses/abc.zip.
     */
    private fun rusticiCourseFile(courseId: String): File = File(rusticiCourseDir, "$courseId.zip")

    override fun getRusticiCourseZipFile(courseId: String) =
        MediaContent.Local(rusticiCourseFile(courseId).path, true)

    /**
     * File.delete returns false for a missing file, and that result is ignored here.
     */
    override fun deleteRusticiCourseZipFile(courseId: String) {
        rusticiCourseFile(courseId).delete()
    }

    private val mediaDir: File by lazy {
        context.getExternalFilesDir(MEDIA_DIR_NAME) ?: createFileDir(context, MEDIA_DIR_NAME)
    }
    override fun getMediaContent(media: Media): MediaContent.Local? {
        return getUpToDateMediaContent(media.id, media.modifiedAt) ?: getOutdatedMediaContent(media.id)
    }

    /**
     * Matches on the timestamp prefix, so a modifiedAt of 1700000000000 finds "1700000000000.mp4".
     * listFiles gives null when the folder does not exist, and the result is then null.
     */
    private fun getUpToDateMediaContent(mediaId: Id<Media>, modifiedAt: Timestamp): MediaContent.Local? {
        return getMediaDir(mediaId)
            .listFiles { _, name -> name.startsWith(modifiedAt.milliseconds.toString()) }
            ?.firstOrNull()
            ?.let { MediaContent.Local(it.path, false) }
    }

    // Falls back to the last stored version by name, then to the legacy flat file.
    private fun getOutdatedMediaContent(mediaId: Id<Media>): MediaContent.Local? {
        // Names are compared as strings, which orders timestamps numerically only while they have
        // the same number of digits.
        val resultFile = getMediaDir(mediaId).listFiles()?.maxByOrNull { it.name } ?: getLegacyMediaContent(mediaId)

        return resultFile?.let { MediaContent.Local(it.path, true) }
    }

    /**
     * Overwrites any existing target named fileName plus the media extension, and keeps the
     * source's outdated flag.
     */
    override fun copyMediaContent(media: Media, mediaContent: MediaContent.Local, fileName: String): MediaContent.Local =
        File(mediaContent.filePath).let { file ->
            file.copyTo(File(getMediaDir(media.id), "$fileName.${media.extension}"), true)
        }.let { MediaContent.Local(it.path, mediaContent.outdated) }

    /**
     * Removes both the per-media folder and any legacy flat file, then reports true whatever was
     * actually deleted.
     */
    override fun deleteMediaContent(mediaId: Id<Media>): Boolean {
        getMediaDir(mediaId).deleteRecursively()
        getLegacyMediaContent(mediaId)?.delete()
        return true
    }

    /**
     * Uses the same timestamp naming that getUpToDateMediaContent searches for.
     */
    override fun getMediaContentDestinationFilePath(media: Media): String {
        return File(getMediaDir(media.id), "${media.modifiedAt.milliseconds}.${media.extension}").path
    }

    private fun getMediaDir(mediaId: Id<Media>): File {
        return File(mediaDir, mediaId.raw)
    }

    /**
     * The isFile check skips per-media folders, whose names also start with the id.
     */
    private fun getLegacyMediaContent(id: Id<Media>): File? =
        mediaDir.listFiles { dir, fileName -> fileName.startsWith(id.raw) && File(dir, fileName).isFile }?.firstOrNull()

    private val mediaThumbnailDir: File by lazy {
        context.getExternalFilesDir(MEDIA_THUMBNAIL_DIR_NAME) ?: createFileDir(context, MEDIA_THUMBNAIL_DIR_NAME)
    }

    /**
     * Tries extensions in list order, and the first existing file wins.
     */
    override fun getMediaThumbnail(id: Id<*>): MediaContent.Local? =
        THUMBNAIL_EXTENSIONS.map {
            File(mediaThumbnailDir, "${id.raw}$THUMBNAIL_SUFFIX.$it")
        }.firstOrNull { it.exists() }?.let { MediaContent.Local(it.path, false) }

    /**
     * An unlisted extension falls back to png, so "tiff" yields "<id>thumb.png".
     */
    override fun getMediaThumbnailDestinationFilePath(id: Id<*>, extension: String): String =
        (if (extension in THUMBNAIL_EXTENSIONS) extension else null)
            .let { it ?: "png" }
            .let { File(mediaThumbnailDir, "${id.raw}$THUMBNAIL_SUFFIX.$it").path }

    /**
     * map runs every delete before any checks the results, so all variants are removed. The result
     * is true if at least one delete succeeded.
     */
    override fun deleteMediaThumbnail(id: Id<*>): Boolean =
        THUMBNAIL_EXTENSIONS.map {
            File(mediaThumbnailDir, "${id.raw}$THUMBNAIL_SUFFIX.$it")
        }.map { it.delete() }.any { it }

    override fun getSheetPdfDestinationFilePath(id: String, fileName: String): String {
        return File(getSheetPdfDir(id), "$fileName.pdf").path
    }

    /**
     * Resolved on every call rather than lazily, giving one subfolder per id.
     */
    private fun getSheetPdfDir(id: String): File {
        return context.getExternalFilesDir(SHEET_PDF_DIR_NAME + File.separator + id)
            ?: createFileDir(context, SHEET_PDF_DIR_NAME + File.separator + id)
    }

    companion object {
        private const val MEDIA_DIR_NAME = "media"
        private const val MEDIA_THUMBNAIL_DIR_NAME = "thumbnail"
        private const val THUMBNAIL_SUFFIX = "thumb"
        /**
         * List order sets the lookup priority. The empty entry produces a name ending in a dot.
         */
        private val THUMBNAIL_EXTENSIONS = listOf("png", "jpg", "gif", "bmp", "webp", "svg", "jfif", "")

        private const val RUSTICI_DIR_NAME = "Rustici/Downloads"
        private const val RUSTICI_COURSES_DIR_NAME = "$RUSTICI_DIR_NAME/Courses"
        private const val RUSTICI_PLAYER_FILE_NAME = "player.zip"
        private const val SHEET_PDF_DIR_NAME = "sheetPdf"
    }
}
