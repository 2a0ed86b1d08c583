/*
 * Turns an account-creation deep link into a navigation to the create-account screen. The
 * Provider's resolver matches paths like "/api/users/create…" and copies the query parameters into
 * a CreateAccountRoute. The Processor then copies those fields unchanged into a
 * CreateAccountNavigation, wrapped in Success.
 */
package com.m360.mobile.deeplink.route

import com.m360.mobile.deeplink.DeepLink
import com.m360.mobile.deeplink.DeepLinkRouteProcessor
import com.m360.mobile.deeplink.RegexResolver
import com.m360.mobile.login.navigation.CreateAccountNavigation
import com.m360.mobile.util.Either
import com.m360.mobile.util.Success
import com.m360.mobile.util.navigation.Navigation
import org.koin.core.Koin
import kotlin.reflect.KClass

data class CreateAccountRoute(
    val signToken: String,
    val lang: String?,
    val mail: String,
    val company: String,
    val toDeactivateAt: String?,
) : DeepLink.Route {

    /**
     * False means this link can be processed before the user has signed in.
     */
    override val isAuthenticationNeeded: Boolean = false

    class Processor : DeepLinkRouteProcessor<CreateAccountRoute> {

        override val routeClass: KClass<CreateAccountRoute> = CreateAccountRoute::class

        override fun getAnalyticsTargetName(route: CreateAccountRoute): String {
            return "create"
        }

        /**
         * Never fails: every route becomes a Success holding the navigation.
         */
        override suspend fun process(route: CreateAccountRoute): Either<Navigation, Throwable> {
            return Success(
                CreateAccountNavigation(
                    signToken = route.signToken,
                    lang = route.lang,
                    mail = route.mail,
                    company = route.company,
                    toDeactivateAt = route.toDeactivateAt
                )
            )
        }
    }

    object Provider : DeepLink.Route.Provider {

        override fun getResolver(): RegexResolver {
            return RegexResolver("/api/users/create.*") { url ->
                val signToken = url.parameters["signToken"]
                val lang = url.parameters["lang"]
                val mail = url.parameters["mail"]
                val company = url.parameters["company"]
                val toDeactivateAt = url.parameters["toDeactivateAt"]

                // signToken, mail and company are required, so if any is missing or blank the
                // resolver returns null and the URL yields no route. lang and toDeactivateAt may
                // be absent and pass through as null. For example,
                // "?signToken=abc&mail=&company=x" gives null because mail is blank.
                if (listOf(signToken, mail, company).any { it.isNullOrBlank() }) {
                    return@RegexResolver null
                } else {
                    // The !! calls cannot throw here because the check above already rejected null
                    // values.
                    return@RegexResolver CreateAccountRoute(
                        signToken = signToken!!,
                        lang = lang,
                        mail = mail!!,
                        company = company!!,
                        toDeactivateAt = toDeactivateAt
                    )
                }
            }
        }

        override fun getProcessor(koin: Koin): Processor {
            return Processor()
        }
    }
}
