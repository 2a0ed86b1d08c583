/*
 * Fetches a forum post by id, as the post or the failure inside Either.
 */
package com.m360.mobile.forum.core.boundary

import com.m360.mobile.forum.core.entity.Post
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id

interface ForumRepository {
    suspend fun getPost(id: Id<Post>): Either<Post, Throwable>
}
