/*
 * Resolves a like deep link to the forum post that the like belongs to, and only for an
 * authenticated user. The resolver takes the like id from the URL path. The Processor, built with
 * repositories taken from Koin, loads the reaction, then loads the post named by the reaction's
 * target id. It maps that post to a ForumNavigation that opens outside reply mode.
 */
package com.m360.mobile.deeplink.route

import com.m360.mobile.deeplink.DeepLink
import com.m360.mobile.deeplink.DeepLinkRouteProcessor
import com.m360.mobile.deeplink.RegexResolver
import com.m360.mobile.forum.core.boundary.ForumRepository
import com.m360.mobile.forum.navigation.ForumNavigation
import com.m360.mobile.reactions.core.boundary.ReactionsRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.toId
import com.m360.mobile.util.navigation.Navigation
import org.koin.core.Koin
import kotlin.reflect.KClass

data class LikeRoute(val likeId: String) : DeepLink.Route {

    override val isAuthenticationNeeded = true

    class Processor(
        private val reactionsRepository: ReactionsRepository,
        private val forumRepository: ForumRepository
    ) : DeepLinkRouteProcessor<LikeRoute> {

        override val routeClass: KClass<LikeRoute> = LikeRoute::class

        override fun getAnalyticsTargetName(route: LikeRoute): String {
            return "forum"
        }

        override suspend fun process(route: LikeRoute): Either<Navigation, Throwable> {
            // Two lookups in sequence: the post id comes from the reaction's targetId. That value
            // must be non-null here, because !! throws otherwise.
            return reactionsRepository.getReaction(route.likeId)
                .flatMapFirst { reaction ->
                    forumRepository.getPost(reaction.targetId!!.toId())
                }
                .mapFirst { post -> ForumNavigation(postId = post.id.raw, isReplyMode = false) }
        }
    }

    object Provider : DeepLink.Route.Provider {

        /**
         * The pattern needs 24 hex characters after /home/like/. For the path
         * /home/like/0123456789abcdef01234567, the route gets likeId 0123456789abcdef01234567.
         */
        override fun getResolver(): RegexResolver {
            // The like id is the last path segment
            return RegexResolver("/home/like/[a-fA-F0-9]{24}") { url ->
                LikeRoute(url.encodedPath.substringAfterLast("/"))
            }
        }

        /**
         * Each call builds a new Processor, and koin.get fails if either repository is not
         * registered.
         */
        override fun getProcessor(koin: Koin): Processor {
            val reactionsRepository = koin.get<ReactionsRepository>()
            val forumRepository = koin.get<ForumRepository>()

            return Processor(reactionsRepository, forumRepository)
        }
    }
}
