/*
 * Robolectric tests of account creation opened from an invitation deep link, plus a render check
 * of the screen's previews. openScreen resolves a link through the DeepLink service from Koin,
 * gives the resulting navigation to ContextCreateAccountNavigator on a host activity, and launches
 * the intent that host started. submit fills the form by test tag and presses the create button.
 * awaitText polls the semantics tree. Each test then checks the backend stub's users and sessions,
 * the started intents, the analytics recorder or the alert text shown. AccountCreationPreviewTest
 * does not use the AppTest harness and stops Koin after each test.
 */
package com.m360.android.login

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.login.navigation.ContextCreateAccountNavigator
import com.m360.android.login.ui.accountcreation.AccountCreationActivity
import com.m360.android.login.ui.accountcreation.AccountCreationPreview
import com.m360.android.login.ui.accountcreation.AccountCreationProvider
import com.m360.android.navigation.home.HomeActivity
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.deeplink.DeepLink
import com.m360.mobile.deeplink.route.CreateAccountRoute
import com.m360.mobile.login.navigation.CreateAccountNavigation
import com.m360.mobile.util.getOrThrow
import com.m360.mobile.util.network.AuthenticationDelegate
import com.m360.mobile.util.ui.Strings
import com.m360.stubs.analytics.RecordingAnalyticsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AccountCreationTest : AppTest() {
    /**
     * An empty compose rule launches no activity of its own; it attaches to the activity a
     * scenario launches, so openScreen has to run before any node query.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The query is appended as given, without encoding, so callers pass values already in URL
     * form, such as "%20" for a space.
     */
    private fun link(query: String) = "https://app.m360.test/api/users/create?$query"

    private fun openScreen(signToken: String, mail: String, company: String): ActivityScenario<AccountCreationActivity> {
        // runBlocking waits for open; the !! fails the test if no navigation comes back, and
        // getOrThrow rethrows a failed result.
        val navigation = runBlocking { koin.get<DeepLink>().open(link("signToken=$signToken&mail=$mail&company=$company")) }!!.getOrThrow()
        // The host only records the intent the navigator starts, through its Robolectric shadow;
        // that recorded intent is then launched, so the test runs the same intent the navigator
        // builds.
        val host = setUpActivity(Activity::class.java).get()
        ContextCreateAccountNavigator(host).navigate(navigation as CreateAccountNavigation)
        return launchActivity(shadowOf(host).nextStartedActivity)
    }

    /**
     * tick defaults to true, so the consent box tagged "cgu" is ticked unless a test opts out; the
     * create button is scrolled into view before the click.
     */
    private fun submit(firstName: String, lastName: String, password: String, tick: Boolean = true) {
        compose.onNodeWithTag("account_creation_first_name").performTextInput(firstName)
        compose.onNodeWithTag("account_creation_last_name").performTextInput(lastName)
        compose.onNodeWithTag("account_creation_password").performTextInput(password)
        if (tick) compose.onNodeWithTag("cgu").performClick()
        compose.onNodeWithText(Strings["account_creation_create"]).performScrollTo().performClick()
    }

    /**
     * Matches whole text, not substrings; waitUntil throws if no such node appears within 5_000
     * ms.
     */
    private fun awaitText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun invitationLinkCreatesTheAccountAndOpensHome() {
        val scenario = openScreen("invite-hal", "hal@globex.test", "globex")
        submit("Hal", "Jordan", "lantern1")
        // peekNextStartedActivity does not consume the intent, so nextStartedActivity below still
        // returns the home intent.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }

        // single fails on zero or several matches, so exactly one account must exist for that
        // address.
        val user = backend.users.single { it.email == "hal@globex.test" }
        assertEquals("Hal" to "Jordan", user.firstName to user.lastName)
        assertNotNull(koin.get<AuthenticationDelegate>().getApiTokens())
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        scenario.onActivity { assertTrue(it.isFinishing) }
        // Exactly one analytics event must be recorded, and it must be the create deep link event.
        assertEquals(listOf("deeplink_create"), (koin.get<AnalyticsManager>() as RecordingAnalyticsManager).events.map { it.name })
    }

    @Test
    fun linksWithoutTheirRequiredValuesHaveNoRoute() {
        // resolve only maps a link to a route or null, without opening anything.
        val deepLink = koin.get<DeepLink>()
        // Cases in order: no signToken, a signToken that is a single encoded space, no company,
        // and a path other than users/create; each gives null.
        assertNull(deepLink.resolve(link("mail=a@b.test&company=acme")))
        assertNull(deepLink.resolve(link("signToken=%20&mail=a@b.test&company=acme")))
        assertNull(deepLink.resolve(link("signToken=t&mail=a@b.test")))
        assertNull(deepLink.resolve("https://app.m360.test/api/users/other?signToken=t&mail=m&company=c"))
        // lang and toDeactivateAt are optional and become null when absent; signToken, mail and
        // company are required.
        assertEquals(CreateAccountRoute("t", null, "m", "c", null), deepLink.resolve(link("signToken=t&mail=m&company=c")))
        assertEquals(CreateAccountRoute("t", "fr", "m", "c", "2027-01-01"),
            deepLink.resolve(link("signToken=t&mail=m&company=c&lang=fr&toDeactivateAt=2027-01-01")))
    }

    @Test
    fun fieldErrorsAreShownWithoutACall() {
        openScreen("invite-hal", "hal@globex.test", "globex")
        // A first name of one space counts as empty, as does the empty last name, giving two
        // empty-field errors; "abc" has 3 characters, under the minimum of 6 passed to the format.
        submit(" ", "", "abc")
        awaitText(Strings.format("account_creation_password_too_short_formatted", 6))
        compose.onAllNodes(hasText(Strings["account_creation_empty_field"])).assertCountEquals(2)
        // No user was created, so the form errors stopped the submission.
        assertTrue(backend.users.none { it.email == "hal@globex.test" })
    }

    @Test
    fun aRejectedPasswordMakesTheLocalCheckStricter() {
        openScreen("invite-eve", "eve@acme.test", "acme")
        submit("Eve", "Moneypenny", "simple1")
        awaitText(Strings["account_creation_password_special_char"])
        // The session count is captured after the first refusal so that any extra backend session
        // from the second press would show.
        val sessions = backend.sessions.size

        compose.onNodeWithText(Strings["account_creation_create"]).performScrollTo().performClick()
        compose.waitForIdle()
        compose.onNodeWithText(Strings["account_creation_password_special_char"]).assertExists()
        assertEquals(sessions, backend.sessions.size)
        assertTrue(backend.users.none { it.email == "eve@acme.test" })
    }

    @Test
    fun serverRefusalsAreAlerted() {
        // use closes the scenario after its block, so the second screen opens without the first
        // still running.
        openScreen("invite-ann", "ann@acme.test", "acme").use {
            submit("Ann", "Other", "secret!!1")
            awaitText(Strings["account_creation_users_already_exists"])
        }
        openScreen("invite-gone", "hal@globex.test", "globex").use {
            submit("Hal", "Jordan", "lantern1")
            awaitText(Strings["account_creation_invitation_no_longer_valid"])
        }
    }

    @Test
    fun noConnectionIsAlerted() {
        openScreen("invite-hal", "hal@globex.test", "globex")
        // The stub is closed after the screen has opened, so only the submission meets the lost
        // connection.
        backend.close()
        submit("Hal", "Jordan", "lantern1")
        awaitText(Strings["alert_no_connection"])
    }

    @Test
    fun ssoForcedCompanyAsksThenOpensItsSso() {
        openScreen("invite-gil", "gil@hooli.test", "hooli")
        submit("Gil", "Bates", "password1")
        awaitText(Strings["account_creation_sso_required"])
        // Confirming the alert starts an ACTION_VIEW intent on the company's SSO address.
        compose.onNodeWithText(Strings["action_ok"]).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://idp.hooli.test/login", intent.action to intent.dataString)
    }
}

@RunWith(AndroidJUnit4::class)
class AccountCreationPreviewTest {
    /**
     * This rule hosts its own activity; nothing here uses the AppTest harness.
     */
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyPreviewParameterRenders() {
        compose.setContent { Column { AccountCreationProvider().values.forEach { AccountCreationPreview(it) } } }
        // Each rendered preview shows one create button, so the expected count has to match the
        // number of values AccountCreationProvider supplies.
        compose.onAllNodes(hasText(Strings["account_creation_create"])).assertCountEquals(7)
    }
}
