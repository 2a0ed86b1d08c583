/*
 * Declares how a path, a user's tracking in it, its home sessions and its best language are read,
 * each as the value or a Throwable; three of the calls take a freshness Duration.
 */
package com.m360.mobile.path.core.boundary

import com.m360.mobile.path.core.entity.Path
import com.m360.mobile.path.core.entity.PathSession
import com.m360.mobile.path.core.entity.PathTracking
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import kotlin.time.Duration

interface PathRepository {
    suspend fun getPathTracking(pathId: Id<Path>, userId: Id<User>, freshness: Duration): Either<PathTracking, Throwable>
    suspend fun getHomePathSessions(pathId: Id<Path>, freshness: Duration): Either<List<PathSession>, Throwable>
    suspend fun getBestLangByPathId(pathId: Id<Path>): Either<String, Throwable>
    suspend fun getPath(id: Id<Path>, freshness: Duration): Either<Path, Throwable>
}
