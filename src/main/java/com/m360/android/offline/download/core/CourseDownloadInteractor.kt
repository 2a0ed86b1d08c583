/*
 * Decides from a course's context whether the course may be downloaded for offline use, and starts
 * the download through the download center when it may. download looks up the context, turns the
 * attempt context into either a download or a refusal, and downloadCourse maps the download
 * center's exceptions to Response values.
 */
package com.m360.android.offline.download.core

import com.m360.android.offline.download.AndroidDownloadCenter
import com.m360.android.offline.download.utils.NotEnoughSpaceException
import com.m360.mobile.attempt.core.entity.AttemptContext
import com.m360.mobile.attempt.data.CourseContextRepository
import com.m360.mobile.util.toId
import com.m360.mobile.util.log.Logger
import com.m360.mobile.util.log.log

import java.io.IOException

import javax.inject.Inject

class CourseDownloadInteractor @Inject constructor(
    private val downloadCenter: AndroidDownloadCenter,
    private val courseContextRepository: CourseContextRepository
) {

    /**
     * Outcomes returned to the caller instead of exceptions.
     */
    sealed class Response {
        object Success : Response()
        object NotEnoughSpace : Response()
        object Failure : Response()
        object CourseInProgram : Response()
        object CourseInPath : Response()
    }

    /**
     * The lookup always starts from a Free context, but the attemptContext it returns can be any
     * case. Program is always refused, and Path is refused only when linear.
     */
    suspend fun download(courseId: String): Response {
        return courseContextRepository
            .getCourseContext(AttemptContext.Free(courseId.toId()))
            .fold({ courseContext ->
                when (courseContext.attemptContext) {
                    is AttemptContext.Challenge -> downloadCourse(courseId)
                    is AttemptContext.Program -> Response.CourseInProgram
                    is AttemptContext.Path -> {
                        // A missing path context counts as non-linear, so the course is
                        // downloaded.
                        val isLinear = courseContext.pathContext?.linear ?: false
                        if (isLinear) {
                            Response.CourseInPath
                        } else {
                            downloadCourse(courseId)
                        }
                    }
                    is AttemptContext.Free -> downloadCourse(courseId)
                }
            }, {
                // Any lookup failure becomes Failure, without logging.
                Response.Failure
            })
    }

    /**
     * Only these two exception types become responses; any other exception reaches the caller.
     */
    private fun downloadCourse(courseUid: String): Response {
        return try {
            downloadCenter.downloadCourse(courseUid)
            Response.Success
        } catch (error: NotEnoughSpaceException) {
            log(error, Logger.Level.ERROR)
            Response.NotEnoughSpace
        } catch (error: IOException) {
            log(error, Logger.Level.ERROR)
            Response.Failure
        }
    }
}
