/*
 * Checks where the Koin-provided LocalMediaContentSource puts media files, thumbnails, Rustici
 * zips and sheet PDFs, and how it reports them. Each test writes real files at the paths the
 * source hands out. It then reads them back through the source's getters, which answer
 * MediaContent.Local (a path plus an outdated flag), or null once the file is deleted.
 */
package com.m360.mobile.media

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.mobile.media.core.entity.Media
import com.m360.mobile.media.core.entity.MediaContent
import com.m360.mobile.media.data.LocalMediaContentSource
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import java.io.File

@RunWith(AndroidJUnit4::class)
class LocalMediaContentSourceTest {
    /**
     * Koin must already be started when this class is instantiated, since GlobalContext.get()
     * throws otherwise.
     */
    private val source = GlobalContext.get().get<LocalMediaContentSource>()
    private val media = Media(Id("m1"), Timestamp(2000), "pdf")

    /**
     * Stopping Koin after each test clears the global container, so the next test's lookup needs a
     * freshly started one.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Creates the missing parent folders, then writes the text and returns the file; a path with
     * no parent fails on the !!.
     */
    private fun store(path: String, text: String = "data") = File(path).apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun storedMediaIsCurrentUntilTheMediaChangesThenOutdated() {
        val stored = store(source.getMediaContentDestinationFilePath(media))
        assertEquals(MediaContent.Local(stored.path, false), source.getMediaContent(media))

        val changed = media.copy(modifiedAt = Timestamp(3000))
        // The same file, looked up for the media modified at 3000 instead of 2000, is reported
        // outdated at its old path.
        assertEquals(MediaContent.Local(stored.path, true), source.getMediaContent(changed))

        // The copy lands beside the stored file as "<name>.<media extension>", giving 3000.pdf
        // here. Its own flag stays outdated, yet a later lookup reports it as current.
        val copy = source.copyMediaContent(changed, MediaContent.Local(stored.path, true), "3000")
        assertEquals(File(stored.parentFile, "3000.pdf").path, copy.filePath)
        assertTrue(copy.outdated)
        assertEquals(MediaContent.Local(copy.filePath, false), source.getMediaContent(changed))

        // Deleting by id returns true and removes the content of every version, so even the
        // changed media then finds nothing.
        assertTrue(source.deleteMediaContent(media.id))
        assertNull(source.getMediaContent(changed))
    }

    @Test
    fun legacyFlatFilesAreFoundAsOutdatedAndDeleted() {
        // Two levels up from the destination path is the media folder; a file named
        // "<id>.<extension>" directly inside it counts as a legacy file.
        val mediaDir = File(source.getMediaContentDestinationFilePath(media)).parentFile!!.parentFile!!
        val legacy = store(File(mediaDir, "m2.jpg").path)
        val legacyMedia = Media(Id("m2"), Timestamp(1), "jpg")

        assertEquals(MediaContent.Local(legacy.path, true), source.getMediaContent(legacyMedia))
        source.deleteMediaContent(legacyMedia.id)
        assertFalse(legacy.exists())
    }

    @Test
    fun thumbnailsKeepKnownExtensionsAndStoreOthersAsPng() {
        val id = Id<Any>("t1")
        // A jpg thumbnail keeps its extension, while "tiff" maps to a .png path.
        assertTrue(source.getMediaThumbnailDestinationFilePath(id, "jpg").endsWith("/t1thumb.jpg"))
        val png = store(source.getMediaThumbnailDestinationFilePath(id, "tiff"))
        assertTrue(png.path.endsWith("/t1thumb.png"))

        assertEquals(MediaContent.Local(png.path, false), source.getMediaThumbnail(id))
        // The first delete reports true; the second, with nothing left to remove, reports false.
        assertTrue(source.deleteMediaThumbnail(id))
        assertFalse(source.deleteMediaThumbnail(id))
        assertNull(source.getMediaThumbnail(id))
    }

    @Test
    fun rusticiZipsAndSheetPdfsHaveTheirOwnFolders() {
        val player = source.getRusticiPlayerZipFile()
        // No file was written here, and the player zip still reads as outdated.
        assertTrue(player.filePath.endsWith("Rustici/Downloads/player.zip"))
        assertTrue(player.outdated)

        val course = store(source.getRusticiCourseZipFile("c1").filePath)
        assertTrue(course.path.endsWith("Rustici/Downloads/Courses/c1.zip"))
        source.deleteRusticiCourseZipFile("c1")
        assertFalse(course.exists())

        assertTrue(source.getSheetPdfDestinationFilePath("s1", "sheet").endsWith("sheetPdf/s1/sheet.pdf"))
    }
}
