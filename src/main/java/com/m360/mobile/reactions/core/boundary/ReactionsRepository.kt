/*
 * Declares fetching one reaction by string id, with failures returned as values.
 */
package com.m360.mobile.reactions.core.boundary

import com.m360.mobile.reactions.core.entity.Reaction
import com.m360.mobile.util.Either

interface ReactionsRepository {
    suspend fun getReaction(id: String): Either<Reaction, Throwable>
}
