/*
 * Fetches a forum post from the API's posts path, using the raw id as the last segment. The JSON
 * body is decoded into Post, and apiCall turns the outcome, or a thrown error, into Either.
 */
package com.m360.mobile.forum.data

import com.m360.mobile.forum.core.boundary.ForumRepository
import com.m360.mobile.forum.core.entity.Post
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * The forum posts as the API serves them.
 */
class ApiForumRepository(private val client: HttpClient) : ForumRepository {

    override suspend fun getPost(id: Id<Post>): Either<Post, Throwable> = apiCall { client.get("posts/${id.raw}").body<Post>() }
}
