/*
 * Extracts a zip archive into a directory after deleting whatever that directory held. unzip turns
 * any exception during extraction, including the rejection of an entry pointing outside the
 * destination, into false. Entries are written in archive order, so files extracted before a
 * failure stay on disk.
 */
package com.m360.android.rustici.data

import com.m360.mobile.rustici.data.FileUnzipper
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

class AndroidFileUnzipper : FileUnzipper {

    override fun unzip(zipFile: String, destinationDirectory: String): Boolean {
        val source = File(zipFile)
        val destination = File(destinationDirectory)
        // Runs outside runCatching, so an exception here reaches the caller instead of becoming
        // false.
        destination.overwriteDirectory()
        return runCatching {
            source.unzipFileToDirectory(destination)
            true
        }.getOrElse { false }
    }

    private fun File.overwriteDirectory() {
        if (exists()) deleteRecursively()
        mkdirs()
    }

    private fun File.unzipFileToDirectory(destinationDirectory: File) {
        ZipFile(this).use { zip ->
            zip.entries().asSequence()
                .map { it to File(destinationDirectory, it.name) }
                .forEach { (zipEntry, file) ->
                    // Reject entries that would resolve outside the destination directory
                    val destinationPath = destinationDirectory.canonicalPath
                    // Canonical paths resolve "..": with destination /d, entry "../x" becomes /x
                    // and is rejected, and the added separator stops /d2/x passing a prefix test
                    // for /d.
                    val entryPath = file.canonicalPath
                    if (entryPath != destinationPath && !entryPath.startsWith(destinationPath + File.separator)) {
                        throw SecurityException("Zip entry outside destination directory: ${zipEntry.name}")
                    }
                    if (zipEntry.isDirectory) {
                        File(destinationDirectory, zipEntry.name).apply {
                            mkdirs()
                        }
                    } else {
                        // An archive need not list a directory entry before the files inside it,
                        // so parents are created here.
                        file.parentFile.also {
                            if (it.exists().not()) {
                                it.mkdirs()
                            }
                        }
                        // FileOutputStream truncates an existing file, so a later duplicate entry
                        // replaces an earlier one.
                        zip.getInputStream(zipEntry).use { input ->
                            FileOutputStream(file).use {
                                input.copyTo(it)
                            }
                        }
                    }
                }
        }
    }
}
