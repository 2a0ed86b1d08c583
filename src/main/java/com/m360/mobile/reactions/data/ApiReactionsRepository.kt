/*
 * Fetches a reaction from the API with Ktor, and any thrown exception becomes a Failure.
 */
package com.m360.mobile.reactions.data

import com.m360.mobile.reactions.core.boundary.ReactionsRepository
import com.m360.mobile.reactions.core.entity.Reaction
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * The reactions as the API serves them.
 */
class ApiReactionsRepository(private val client: HttpClient) : ReactionsRepository {

    /**
     * The string id is put into the path unchanged, e.g. "r1" requests reactions/r1.
     */
    override suspend fun getReaction(id: String): Either<Reaction, Throwable> = apiCall { client.get("reactions/$id").body<Reaction>() }
}
