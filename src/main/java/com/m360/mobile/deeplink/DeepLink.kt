package com.m360.mobile.deeplink

import com.m360.mobile.analytics.core.boundary.AnalyticsEvent
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.deeplink.route.CreateAccountRoute
import com.m360.mobile.deeplink.route.LikeRoute
import com.m360.mobile.util.Either
import com.m360.mobile.util.navigation.Navigation
import com.m360.mobile.util.network.AuthenticationDelegate
import io.ktor.http.Url
import org.koin.core.Koin
import org.koin.dsl.module
import kotlin.reflect.KClass

/**
 * Opens the app's links: the first route resolved from a link is processed into a navigation.
 */
class DeepLink(
    private val koin: Koin,
    private val authenticationDelegate: AuthenticationDelegate,
    private val analyticsManager: AnalyticsManager,
    private val providers: List<Route.Provider>,
) {
    interface Route {
        val isAuthenticationNeeded: Boolean

        interface Provider {
            fun getResolver(): RegexResolver
            fun getProcessor(koin: Koin): DeepLinkRouteProcessor<*>
        }
    }

    class OpenedEvent(target: String) : AnalyticsEvent {
        /**
         * Example: target "like" logs "deeplink_like".
         */
        override val name = "deeplink_$target"
    }

    /**
     * The route of [link], null when no provider resolves it.
     */
    fun resolve(link: String): Route? {
        // A link Url cannot parse counts as unresolved instead of throwing.
        val url = runCatching { Url(link) }.getOrNull() ?: return null
        // Providers are tried in list order, so an earlier provider wins when two resolve the same
        // link.
        return providers.firstNotNullOfOrNull { it.getResolver().resolve(url) }
    }

    /**
     * The navigation [link] leads to, or the failure of its processing; null when no route
     * resolves or the route needs a signed-in user and there is none.
     */
    suspend fun open(link: String): Either<Navigation, Throwable>? {
        val route = resolve(link) ?: return null
        if (route.isAuthenticationNeeded && authenticationDelegate.getApiTokens() == null) return null
        // Each call builds every provider's processor. first throws NoSuchElementException when no
        // routeClass accepts the route, so every route a resolver returns needs a matching
        // processor.
        val processor = providers.map { it.getProcessor(koin) }.first { it.routeClass.isInstance(route) }
        // Logged before processing, so the event is sent even when processing fails.
        analyticsManager.logEvent(OpenedEvent(processor.analyticsTargetName(route)))
        return processor.processRoute(route)
    }

    /**
     * The cast is unchecked at runtime; it holds because the processor was picked with
     * routeClass.isInstance.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <R : Route> DeepLinkRouteProcessor<R>.analyticsTargetName(route: Route) = getAnalyticsTargetName(route as R)

    @Suppress("UNCHECKED_CAST")
    private suspend fun <R : Route> DeepLinkRouteProcessor<R>.processRoute(route: Route) = process(route as R)
}

interface DeepLinkRouteProcessor<R : DeepLink.Route> {
    /**
     * Picks the processor for a resolved route, so it must match the class the provider's resolver
     * returns.
     */
    val routeClass: KClass<R>
    fun getAnalyticsTargetName(route: R): String
    suspend fun process(route: R): Either<Navigation, Throwable>
}

/**
 * Resolves the links whose whole encoded path matches [pattern] with [resolver].
 */
class RegexResolver(pattern: String, private val resolver: (Url) -> DeepLink.Route?) {
    private val regex = Regex(pattern)

    fun resolve(url: Url): DeepLink.Route? = if (regex.matches(url.encodedPath)) resolver(url) else null
}

val deepLinkModule = module {
    // This list's order is the order resolve tries the providers in.
    single { DeepLink(getKoin(), get(), get(), listOf(CreateAccountRoute.Provider, LikeRoute.Provider)) }
}
