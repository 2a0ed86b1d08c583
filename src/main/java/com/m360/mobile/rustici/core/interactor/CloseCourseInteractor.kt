/*
 * Stores a course's configuration and runtime XML through the offline repository, keyed by the
 * current account user's id and the course id. The account user is read first because the save
 * needs that id. The chained result is then folded into a Success or Failure response.
 */
package com.m360.mobile.rustici.core.interactor

import com.m360.mobile.account.core.boundary.AccountRepository
import com.m360.mobile.account.core.entity.AccountUser
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.util.Id

class CloseCourseInteractor(
    private val accountRepository: AccountRepository,
    private val rusticiRepository: OfflineRusticiRepository,
) {
    /**
     * Fold collapses the chain: a value on the first side is already a Response, and a Throwable
     * on the second side becomes Failure.
     */
    suspend fun execute(request: Request): Response {
        // Each step passes the first error through unchanged, so a failure to read the account
        // user skips the save and surfaces as Failure.
        return accountRepository.getAccountUser().map {
            it.id
        }.flatMap { userId ->
            rusticiRepository.saveCourseConfiguration(
                userId,
                request.courseId,
                request.configuration,
                request.runtimeXml,
            )
        }.map {
            Response.Success
        }.fold(
            ifFirst = { response ->
                response
            },
            ifSecond = { throwable ->
                Response.Failure(throwable)
            },
        )
    }

    data class Request(
        val courseId: Id<RusticiCourse>,
        val configuration: String,
        val runtimeXml: String,
    )

    sealed class Response {
        object Success : Response()

        data class Failure(val exception: Throwable) : Response()
    }
}
