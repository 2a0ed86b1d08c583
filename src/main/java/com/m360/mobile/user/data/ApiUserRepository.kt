/*
 * Fetches users from the API; the batch method sends one request per id concurrently and keys each
 * result by its id.
 */
package com.m360.mobile.user.data

import com.m360.mobile.user.core.boundary.UserRepository
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The users as the API serves them.
 */
class ApiUserRepository(private val client: HttpClient) : UserRepository {

    /**
     * getUser catches its own exceptions, so a failed id stays a Failure in its own entry without
     * cancelling the others. An empty set gives an empty map.
     */
    override suspend fun getUsers(ids: Set<Id<User>>): Map<Id<User>, Either<User, Throwable>> = coroutineScope {
        ids.map { id -> async { id to getUser(id) } }.awaitAll().toMap()
    }

    override suspend fun getUser(id: Id<User>): Either<User, Throwable> = apiCall { client.get("users/${id.raw}").body<User>() }
}
