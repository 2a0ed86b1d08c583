/*
 * Runs the login interactors and AuthApi against the seeded backend. It covers password sign-in
 * across the two regions, sign-in by token and by magic link, magic-link and reset emails, SSO
 * lookup, login details, password restrictions, and bearer-token refresh on 401. The file-level
 * suppression lets the test use declarations that are not normally visible from this module.
 * Results come back either as Either values, whose Throwable side apiFailure reads, or as
 * interactor Response types compared by equality. Each test has its own backend, so consumed links
 * and changed passwords do not carry over to other tests.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.mobile.login

import com.m360.mobile.BackendTest
import com.m360.mobile.account.core.entity.LoginDetails
import com.m360.mobile.account.core.entity.Sso
import com.m360.mobile.account.data.api.AccountApi
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.login.core.interactor.GetLoginDetailsInteractor
import com.m360.mobile.login.core.interactor.GetPasswordRestrictionInteractor
import com.m360.mobile.login.core.interactor.GetPasswordRestrictionInteractor.TokenRequest
import com.m360.mobile.login.core.interactor.GetSsoFromEmailInteractor
import com.m360.mobile.login.core.interactor.MagicLinkLoginInteractor
import com.m360.mobile.login.core.interactor.ResetPasswordInteractor
import com.m360.mobile.login.core.interactor.TokenLoginInteractor
import com.m360.mobile.login.core.interactor.TriggerMagicLinkEmailInteractor
import com.m360.mobile.util.Either
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.isSuccess
import com.m360.mobile.util.network.ApiErrorException
import com.m360.mobile.util.network.ApiEnvironment.Region
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.AuthenticationDelegate
import com.m360.mobile.util.network.UrlConfigProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginInteractorsTest : BackendTest() {
    private val authApi = koin.get<AuthApi>()

    /**
     * Signs in with a password and wraps the returned token pair, ready for the token-based
     * interactors.
     */
    private fun tokensOf(email: String, password: String) = runBlocking {
        authApi.authenticate(email, password, "").getOrThrow().let { ApiTokens(it.token, it.refreshToken) }
    }

    /**
     * A success, or an error that is not an ApiRequest, fails the test at this cast.
     */
    private fun Either<*, Throwable>.apiFailure() = secondOrNull as M360Error.ApiRequest

    @Test
    fun passwordSignInNeedsExactlyOneAcceptingRegion() = runBlocking {
        assertTrue(authApi.authenticate("bob@globex.test", "hunter2", "").getOrThrow().token.isNotEmpty())
        // The same email is accepted in both regions, which gives 409, while an email no region
        // knows gives 400.
        assertEquals(409, authApi.authenticate("dup@corp.test", "same", "").apiFailure().statusCode)
        val wrongPassword = authApi.authenticate("bob@globex.test", "nope", "").apiFailure()
        assertEquals(401, wrongPassword.statusCode)
        // The id from the error body is kept on the ApiErrorException cause, so callers can tell a
        // wrong password from other 401s.
        assertEquals("wrong_password", (wrongPassword.cause as ApiErrorException).error?.id)
        assertEquals(400, authApi.authenticate("who@nowhere.test", "x", "").apiFailure().statusCode)
    }

    @Test
    fun tokenSignInFindsTheRegionAndTellsWhenThePasswordMustChange() = runBlocking {
        val tokenLogin = koin.get<TokenLoginInteractor>()
        // A successful token sign-in also sets the region where the account was found, which the
        // UrlConfigProvider then reports.
        assertEquals(TokenLoginInteractor.Response.Success, tokenLogin.execute(TokenLoginInteractor.Request(tokensOf("bob@globex.test", "hunter2"))))
        assertEquals(Region.US, koin.get<UrlConfigProvider>().region)
        // This account has to change its password, so sign-in succeeds with the
        // NeedsUpdatePassword variant.
        assertEquals(TokenLoginInteractor.Response.SuccessNeedsUpdatePassword, tokenLogin.execute(TokenLoginInteractor.Request(tokensOf("ann@acme.test", "secret"))))
        assertEquals(Region.EU, koin.get<UrlConfigProvider>().region)
        // The company forces SSO, so a default password needs no change.
        assertEquals(TokenLoginInteractor.Response.Success, tokenLogin.execute(TokenLoginInteractor.Request(tokensOf("dan@umbrella.test", "dan"))))
        // Tokens no region accepts turn into a Failure that carries the 401.
        val failure = tokenLogin.execute(TokenLoginInteractor.Request(ApiTokens("bogus", null)))
        assertEquals(401, ((failure as TokenLoginInteractor.Response.Failure).error as M360Error.ApiRequest).statusCode)
    }

    @Test
    fun magicLinksSignInOnceAndExpiredOrUnknownOnesAreBadTokens() = runBlocking {
        val magicLink = koin.get<MagicLinkLoginInteractor>()
        // Signing in by magic link sets the session, so the next account request returns that
        // link's user.
        assertEquals(MagicLinkLoginInteractor.Response.Success, magicLink.execute("magic-ok"))
        assertEquals("u-ann", koin.get<AccountApi>().getAccountUser().getOrThrow().id.raw)
        // The link works only once: reusing it, as well as the expired and unknown links, all give
        // BadToken.
        assertEquals(MagicLinkLoginInteractor.Response.BadToken, magicLink.execute("magic-ok"))
        assertEquals(MagicLinkLoginInteractor.Response.BadToken, magicLink.execute("magic-old"))
        assertEquals(MagicLinkLoginInteractor.Response.BadToken, magicLink.execute("unknown"))
    }

    @Test
    fun magicLinkEmailMapsBadRequestAndNotFound() = runBlocking {
        val trigger = koin.get<TriggerMagicLinkEmailInteractor>()
        assertEquals(TriggerMagicLinkEmailInteractor.Response.Success, trigger.execute("ann@acme.test", "fr"))
        // The backend records every email sent as an email and language pair.
        assertEquals(listOf("ann@acme.test" to "fr"), backend.sentMagicLinks)
        // A malformed address maps to InvalidEmail and an unknown one to NoMagicLink. Any other
        // status becomes a Failure.
        assertEquals(TriggerMagicLinkEmailInteractor.Response.InvalidEmail, trigger.execute("not-an-email", "fr"))
        // A resigned company answers 403: only 400 and 404 are expected outcomes
        assertTrue(trigger.execute("cat@initech.test", "fr") is TriggerMagicLinkEmailInteractor.Response.Failure)
        assertEquals(TriggerMagicLinkEmailInteractor.Response.NoMagicLink, trigger.execute("nobody@acme.test", "fr"))
    }

    @Test
    fun ssoLookupKeepsKnownTypesAndMapsBusinessErrors() = runBlocking {
        val getSsos = koin.get<GetSsoFromEmailInteractor>()
        // Each entry is typed (SAML or OAUTH) with its URL and a boolean flag.
        assertEquals(GetSsoFromEmailInteractor.Response.Success(listOf(Sso(Sso.Type.SAML, "https://idp.acme.test/login", false))), getSsos.execute("ann@acme.test"))
        assertEquals(
            GetSsoFromEmailInteractor.Response.Success(listOf(Sso(Sso.Type.OAUTH, "https://idp.umbrella.test", true), Sso(Sso.Type.SAML, "https://saml.umbrella.test", false))),
            getSsos.execute("dan@umbrella.test"),
        )
        assertEquals(GetSsoFromEmailInteractor.Response.NoSsoAssociated, getSsos.execute("bob@globex.test"))
        // A company that resigned has its own response, while an unknown address is treated as
        // having no SSO.
        assertEquals(GetSsoFromEmailInteractor.Response.ResignedCompany, getSsos.execute("cat@initech.test"))
        assertEquals(GetSsoFromEmailInteractor.Response.NoSsoAssociated, getSsos.execute("nobody@acme.test"))
        // The raw group list has three entries, one more than the interactor returned for the
        // second address above.
        assertEquals(3, authApi.getSsosForGroup("g-umbrella").getOrThrow().size)
    }

    @Test
    fun loginDetailsComeFromTheCompany() = runBlocking {
        val details = koin.get<GetLoginDetailsInteractor>()
        // With a null first argument, the details are looked up by the company key alone: its SSO
        // descriptors and a boolean flag.
        assertEquals(
            GetLoginDetailsInteractor.Response.Success(LoginDetails(listOf(LoginDetails.SsoDescriptor("Acme SSO", "https://idp.acme.test/login", false)), true)),
            details.execute(null, "acme"),
        )
        // An unknown company key gives a Failure, not an empty Success.
        assertTrue(details.execute(null, "unknown") is GetLoginDetailsInteractor.Response.Failure)
    }

    @Test
    fun forgottenPasswordIsResetThenChanged() = runBlocking {
        val reset = koin.get<ResetPasswordInteractor>()
        // Input that is not an email is rejected before any email is sent, as the empty list
        // shows.
        assertEquals(ResetPasswordInteractor.Response.Failure(ResetPasswordInteractor.Error.INVALID_MAIL), reset.execute("bob"))
        assertEquals(emptyList<String>(), backend.sentResetEmails)
        assertEquals(ResetPasswordInteractor.Response.Success, reset.execute("bob@globex.test"))
        assertEquals(listOf("bob@globex.test"), backend.sentResetEmails)
        // A well-formed but unknown address gives the UNKNOWN error.
        assertEquals(ResetPasswordInteractor.Response.Failure(ResetPasswordInteractor.Error.UNKNOWN), reset.execute("nobody@globex.test"))

        // Exchanging the reset token returns a new token pair, and the new password then works for
        // a password sign-in.
        val tokens = authApi.changeForgottenPassword("reset-bob", "n3w-pass").getOrThrow()
        assertTrue(tokens.accessToken.isNotEmpty() && tokens.refreshToken != null)
        assertTrue(authApi.authenticate("bob@globex.test", "n3w-pass", "").isSuccess)
        // The reset token works only once: a second exchange gets 401.
        assertEquals(401, authApi.changeForgottenPassword("reset-bob", "again").apiFailure().statusCode)
    }

    @Test
    fun passwordRestrictionTurnsTokenErrorsIntoInvalidToken() = runBlocking {
        val restriction = koin.get<GetPasswordRestrictionInteractor>()
        val ann = tokensOf("ann@acme.test", "secret")
        // A valid access token gives Success(true) for this account.
        assertEquals(GetPasswordRestrictionInteractor.Response.Success(true), restriction.execute(TokenRequest(ann.accessToken)))
        assertEquals(GetPasswordRestrictionInteractor.Response.InvalidToken, restriction.execute(TokenRequest("bogus")))
        // An unknown token and a rejected one both become InvalidToken, not a generic Failure.
        assertEquals(GetPasswordRestrictionInteractor.Response.InvalidToken, restriction.execute(TokenRequest("stale-access")))
        // With the backend closed, the request fails before any status code arrives, so the result
        // is a plain Failure.
        backend.close()
        assertTrue(restriction.execute(TokenRequest(ann.accessToken)) is GetPasswordRestrictionInteractor.Response.Failure)
    }

    @Test
    fun authenticatedCallsCarryTheBearerAndRefreshOnceOn401() = runBlocking {
        val delegate = koin.get<AuthenticationDelegate>()
        // The access token is rejected but the refresh token is valid, so the first 401 should
        // lead to a refresh.
        delegate.setApiTokens(ApiTokens("stale-access", "ann-refresh"))
        // Three requests are started together in runBlocking's coroutine, so they overlap while
        // their tokens are refreshed.
        val users = List(3) { async { koin.get<AccountApi>().getAccountUser().getOrThrow().id.raw } }.awaitAll()
        assertEquals(List(3) { "u-ann" }, users)
        val refreshed = delegate.getApiTokens()!!
        assertNotEquals("stale-access", refreshed.accessToken)
        // single requires exactly one backend session for this user, and the delegate's refresh
        // token must be that session's, so the three concurrent 401s led to only one refresh.
        assertEquals(refreshed.refreshToken, backend.sessions.single { it.userId == "u-ann" }.refreshToken)

        delegate.setApiTokens(ApiTokens("bogus", "bogus-refresh"))
        // When the refresh token is rejected as well, the call returns the 401.
        assertEquals(401, koin.get<AccountApi>().getAccountUser().apiFailure().statusCode)
    }
}
