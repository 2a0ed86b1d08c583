/*
 * Declares fetching one user, or several at once with a separate success or failure for each id.
 */
package com.m360.mobile.user.core.boundary

import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

interface UserRepository {
    suspend fun getUser(id: Id<User>): Either<User, Throwable>

    /**
     * Each user's own result, under its id.
     */
    suspend fun getUsers(ids: Set<Id<User>>): Map<Id<User>, Either<User, Throwable>>
}
