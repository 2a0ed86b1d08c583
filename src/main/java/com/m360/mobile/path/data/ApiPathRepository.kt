/*
 * Maps each PathRepository read to one GET under paths/{id} through the app's HTTP client,
 * decoding the body into the entity and wrapping the call in apiCall.
 */
package com.m360.mobile.path.data

import com.m360.mobile.path.core.boundary.PathRepository
import com.m360.mobile.path.core.entity.Path
import com.m360.mobile.path.core.entity.PathSession
import com.m360.mobile.path.core.entity.PathTracking
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.Serializable
import kotlin.time.Duration

/**
 * The body of bestLang is an object with one lang field, and only that string is returned.
 */
@Serializable
private data class ApiLang(val lang: String)

/**
 * The paths as the API serves them: an answer of the API is fresh enough for any freshness.
 */
class ApiPathRepository(private val client: HttpClient) : PathRepository {

    /**
     * The user id is part of the request path, so each request reads one user's tracking of one
     * path.
     */
    override suspend fun getPathTracking(pathId: Id<Path>, userId: Id<User>, freshness: Duration): Either<PathTracking, Throwable> =
        apiCall { client.get("paths/${pathId.raw}/trackings/${userId.raw}").body<PathTracking>() }

    override suspend fun getHomePathSessions(pathId: Id<Path>, freshness: Duration): Either<List<PathSession>, Throwable> =
        apiCall { client.get("paths/${pathId.raw}/sessions").body<List<PathSession>>() }

    override suspend fun getBestLangByPathId(pathId: Id<Path>): Either<String, Throwable> =
        apiCall { client.get("paths/${pathId.raw}/bestLang").body<ApiLang>().lang }

    /**
     * Decoded straight into the Path entity, so the response must match its serial names;
     * certificateOutlineId may be absent.
     */
    override suspend fun getPath(id: Id<Path>, freshness: Duration): Either<Path, Throwable> =
        apiCall { client.get("paths/${id.raw}").body<Path>() }
}
