/*
 * Prepares a course for offline play: it unpacks the player archive, then the course archive, then
 * writes a player configuration file that points at the unpacked course. execute stops at the
 * first failing step and maps each step to its own Response. The configuration text is fetched for
 * the account user and course, and errors from either repository surface as Response.Failure.
 */
package com.m360.mobile.rustici.core.interactor

import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.rustici.data.FileUnzipper
import com.m360.mobile.rustici.data.FileWriter
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

class PrepareCourseInteractor(
    private val accountRepository: AccountRepository,
    private val rusticiRepository: OfflineRusticiRepository,
    private val filePathProvider: FilePathProvider,
    private val fileUnzipper: FileUnzipper,
    private val fileWriter: FileWriter
) {

    companion object {
        /**
         * Token in the fetched configuration text that is swapped for the file URL of the unpacked
         * course folder.
         */
        const val COURSE_PATH_PLACEHOLDER = "{rscpRelativePathToCourseFromPlayer}"
    }

    data class Request(
        val courseId: Id<RusticiCourse>
    )

    sealed class Response {
        object Success : Response()
        object UnzipPlayerFailed : Response()
        object UnzipCourseFailed : Response()
        object CreatingConfigurationFileFailed : Response()
        data class Failure(val exception: Throwable) : Response()
    }

    suspend fun execute(request: Request): Response {
        // The player must be unpacked before the course; a false from either step returns before
        // any configuration is written.
        if (!unzipPlayer()) return Response.UnzipPlayerFailed
        if (!unzipCourse(request.courseId)) return Response.UnzipCourseFailed

        return when (val result = createConfigurationFile(request.courseId)) {
            is Either.First -> {
                // First carries whether the file was written; Second carries an error from the
                // account or configuration repository.
                if (result.value) Response.Success else Response.CreatingConfigurationFileFailed
            }

            is Either.Second -> Response.Failure(result.value)
        }
    }

    /**
     * Returns false when either path is missing, otherwise whatever the unzipper reports.
     */
    private fun unzipPlayer(): Boolean {
        val zipFile = filePathProvider.getPlayerZipFilePath() ?: return false
        val destination = filePathProvider.getPlayerDirectoryPath() ?: return false
        return fileUnzipper.unzip(zipFile, destination)
    }

    private fun unzipCourse(courseId: Id<RusticiCourse>): Boolean {
        val zipFile = filePathProvider.getCourseZipFilePath(courseId) ?: return false
        val destination = filePathProvider.getCourseDirectoryPath(courseId) ?: return false
        return fileUnzipper.unzip(zipFile, destination)
    }

    /**
     * Second passes a repository error through unchanged; First(false) means a missing path or
     * null content, so nothing was written.
     */
    private suspend fun createConfigurationFile(courseId: Id<RusticiCourse>): Either<Boolean, Throwable> {
        val userId = when (val userResult = accountRepository.getAccountUser()) {
            is Either.First -> userResult.value.id
            is Either.Second -> return Either.second(userResult.value)
        }

        val content = when (val configResult = rusticiRepository.getCourseConfiguration(userId, courseId)) {
            is Either.First -> configResult.value
            is Either.Second -> return Either.second(configResult.value)
        }

        val courseDirectoryPath = filePathProvider.getCourseDirectoryPath(courseId)
        
        val success = if (courseDirectoryPath != null && content != null) {
            val updatedContent = content.replace(
                COURSE_PATH_PLACEHOLDER,
                "file://$courseDirectoryPath/course/"
            )
            val configurationFilePath = filePathProvider.getPlayerConfigurationFilePath()
            if (configurationFilePath != null) {
                fileWriter.write(updatedContent, configurationFilePath)
                true
            } else false
        } else {
            false
        }

        return Either.first(success)
    }
}
