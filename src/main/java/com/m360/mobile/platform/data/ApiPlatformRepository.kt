/*
 * Reads a group's active features from the API with Ktor; apiCall turns any thrown exception, from
 * the network or from decoding, into a Failure.
 */
package com.m360.mobile.platform.data

import com.m360.mobile.group.core.entity.Group
import com.m360.mobile.platform.core.GroupActiveFeatures
import com.m360.mobile.platform.core.PlatformRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.Id
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

/**
 * The platform's settings as the API serves them.
 */
class ApiPlatformRepository(private val client: HttpClient) : PlatformRepository {

    /**
     * The raw id goes into the path, e.g. group "g1" requests groups/g1/features.
     */
    override suspend fun getGroupActiveFeatures(groupId: Id<Group>): Either<GroupActiveFeatures, Throwable> =
        apiCall { client.get("groups/${groupId.raw}/features").body<GroupActiveFeatures>() }
}
