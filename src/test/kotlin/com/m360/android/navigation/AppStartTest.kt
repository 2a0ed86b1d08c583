/*
 * Runs the app's start through the launcher activity under Robolectric and checks which screen
 * each case opens: signed in or out, opened from a link, an app version the API refuses, and the
 * push identity that follows the session. Every screen check goes through launch, which starts the
 * launcher, waits for it to finish and takes the next started intent from the application shadow.
 * Taking an intent removes it from that queue, so a test that launches several times reads each
 * result in order. Sign-in state, the fake backend and the dependency container are inherited from
 * AppTest and shared within a test.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.android.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.batch.android.Batch
import com.m360.android.AppTest
import com.m360.android.R
import com.m360.android.login.ui.accountcreation.AccountCreationActivity
import com.m360.android.login.ui.accountcreation.SerializableAccountCreationParams
import com.m360.android.login.ui.login.LoginActivity
import com.m360.android.navigation.appupdate.AppUpdateActivity
import com.m360.android.navigation.home.HomeActivity
import com.m360.android.navigation.landing.view.LandingActivity
import com.m360.android.offline.download.downloaders.CourseDownloader
import com.m360.android.util.ApiMinVersionDelegate
import com.m360.mobile.account.core.boundary.SessionListener
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.rustici.data.FilePathProvider
import com.m360.mobile.util.network.ApiTokens
import com.m360.mobile.util.network.AuthenticationDelegate
import com.m360.mobile.util.ui.Strings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Starts the launcher with [link] and gives the screen it opened. */
    private fun launch(link: String? = null): Intent {
        // When a link is given it becomes the intent's data URI; with no link the intent carries
        // no data.
        val intent = Intent(app, LandingActivity::class.java).apply { link?.let { data = Uri.parse(it) } }
        val landing = setUpActivity(LandingActivity::class.java, intent).get()
        // The launcher finishing means it has already chosen and started its next screen, so the
        // intent read below is that choice; reading earlier could find nothing.
        idleUntil { landing.isFinishing }
        // nextStartedActivity takes the intent off the shadow's queue, so a later launch in the
        // same test gets its own result rather than this one.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Screens are compared by the component's fully qualified class name; the !! fails the test
     * outright if an intent has no explicit component.
     */
    private val Intent.screen get() = component!!.className

    /** The app in the background: no screen of it started. */
    private fun inTheBackground() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
    }

    @Test
    fun signedInTheLauncherOpensHome() {
        signIn("bob@globex.test", "hunter2")
        assertEquals(HomeActivity::class.java.name, launch().screen)
        // Koin's get throws when it can't build a type, so reaching assertNotNull already shows
        // the download and file-path objects resolve once a user is signed in.
        assertNotNull(koin.get<CourseDownloader>())
        assertNotNull(koin.get<FilePathProvider>())
    }

    @Test
    fun linksOpenTheirScreenOrFallBack() {
        // An account-creation link whose query values signToken, lang, mail and company must land
        // in the params object in that order, with the last field left null.
        val create = launch("https://localhost/api/users/create?signToken=t1&mail=m@x.test&company=acme&lang=fr")
        assertEquals(AccountCreationActivity::class.java.name, create.screen)
        // getSerializableExtra(String) is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals(SerializableAccountCreationParams("t1", "fr", "m@x.test", "acme", null), create.getSerializableExtra("param_intent"))
        // Signed out, a like link does not reach its target and falls back to the sign-in screen.
        assertEquals(LoginActivity::class.java.name, launch("https://localhost/home/like/6a0000000000000000000001").screen)
        // signed out, the links call nothing: only the app's start asks who is signed in
        assertTrue(backend.calls.all { it == "GET users/me" })

        signIn("bob@globex.test", "hunter2")
        // Once signed in, a like link with a different id opens home, and so does a path the app
        // doesn't recognise.
        assertEquals(HomeActivity::class.java.name, launch("https://localhost/home/like/6affffffffffffffffffffff").screen)
        assertEquals(HomeActivity::class.java.name, launch("https://localhost/unknown/path").screen)
    }

    @Test
    fun signedOutTheSignInScreenSignsIn() {
        assertEquals(LoginActivity::class.java.name, launch().screen)
        // The launcher only reports its choice, so the sign-in screen is started here to be driven
        // through Compose.
        launchActivity<LoginActivity>(Intent(app, LoginActivity::class.java))
        compose.onNodeWithText(Strings["login_with_password"]).performClick()
        compose.onNodeWithTag("login_login").performTextInput("bob@globex.test")
        compose.onNodeWithTag("login_password").performTextInput("wrong")
        compose.onNodeWithText(Strings["login_continue"]).performClick()
        // The second attempt waits until the incorrect-password message is on screen, up to five
        // seconds, so it can't overlap the reply to the first attempt.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(Strings["error_incorrect_password"])).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login_password").performTextClearance()
        compose.onNodeWithTag("login_password").performTextInput("hunter2")
        compose.onNodeWithText(Strings["login_continue"]).performClick()
        // Home is started asynchronously after a successful sign-in, so the test waits until an
        // intent is queued before taking it.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.screen)
    }

    @Test
    fun anAppTooOldOpensTheUpdateScreenOnlyInFront() {
        // The same delegate is asked about two API versions: the lower one is accepted and the
        // next one up is refused.
        val delegate = ApiMinVersionDelegate(app)
        inTheBackground()
        // In the background the refused version returns false and starts nothing.
        assertFalse(delegate.isAppCompatibleWithApi(65234))
        assertNull(shadowOf(app).nextStartedActivity)
        // Starting the sign-in screen from the launcher's intent puts a screen in front for the
        // checks that follow.
        launchActivity<LoginActivity>(launch())
        assertTrue(delegate.isAppCompatibleWithApi(65233))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(delegate.isAppCompatibleWithApi(65234))
        // With a screen in front, the refused version opens the update screen, while the accepted
        // one started nothing.
        assertEquals(AppUpdateActivity::class.java.name, shadowOf(app).nextStartedActivity.screen)
    }

    @Test
    fun pushNotificationsFollowTheSession() {
        // Push is configured before any sign-in, with its API key read from resources and the
        // notification icon set.
        assertEquals(app.getString(R.string.batchApiKey), Batch.config!!.apiKey)
        assertEquals(R.drawable.notification_app_icon, Batch.Push.smallIconResourceId)
        signIn("bob@globex.test", "hunter2")
        // Signing in sets the push user identifier to the user's id and stores the same key on the
        // backend's user record.
        assertEquals("u-bob", Batch.User.identifier)
        assertEquals(app.getString(R.string.batchApiKey), backend.users.single { it.id == "u-bob" }.batchApiKey)

        val home = setUpActivity(HomeActivity::class.java)
        home.pause().resume()
        // A count of 2 after one pause and resume shows home asks for push permission again when
        // it comes back, not only when it is created.
        assertEquals(2, Batch.Push.permissionRequests)
        // Logging out through the session listener clears the push identifier.
        runBlocking { koin.get<SessionListener>().onLogout() }
        assertNull(Batch.User.identifier)
    }

    @Test
    fun aKeptSessionIdentifiesTheUserAtStartButAFailedSignInDoesNot() {
        // A wrong password rejected by the interactor itself must leave push unidentified and no
        // backend user with a key.
        assertEquals(LoginWithPasswordInteractor.Response.WrongPassword,
            runBlocking { koin.get<LoginWithPasswordInteractor>().execute("bob@globex.test", "wrong", null, true) })
        assertNull(Batch.User.identifier)
        assertTrue(backend.users.all { it.batchApiKey == null })

        // Tokens with a stale access part and another user's refresh token stand for a session
        // kept from an earlier run.
        koin.get<AuthenticationDelegate>().setApiTokens(ApiTokens("stale-access", "ann-refresh"))
        launchActivity<HomeActivity>(launch().also { assertEquals(HomeActivity::class.java.name, it.screen) })
        // The identifier is set asynchronously after home opens, so the test polls for it before
        // checking which user it names.
        idleUntil { Batch.User.identifier != null }
        assertEquals("u-ann", Batch.User.identifier)
        idleUntil { backend.users.single { it.id == "u-ann" }.batchApiKey == app.getString(R.string.batchApiKey) }
    }
}
