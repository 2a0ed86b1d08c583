/*
 * Presenter tests for the login screens, run without any UI. The presenters come from the global
 * Koin container and receive a test scope on Dispatchers.Unconfined, with the API settings pointed
 * at a BackendStub seeded from JSON. The navigation flow of each presenter is collected into a
 * list that awaitNavigation consumes oldest first. configure loads a ConfigRepository whose map
 * always includes isPasswordLoginVisible set to "true", and extra pairs can add or override keys.
 * The file-level suppression lets the tests use declarations that would otherwise not be visible
 * from here.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.android.login

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.M360Application
import com.m360.mobile.account.data.api.AuthApi
import com.m360.mobile.analytics.core.boundary.AnalyticsManager
import com.m360.mobile.config.core.ConfigRepository
import com.m360.mobile.home.navigation.HomeNavigation
import com.m360.mobile.login.analytics.OnLoginConflictEvent
import com.m360.mobile.login.core.interactor.GetKnownLoginsInteractor
import com.m360.mobile.login.navigation.LoginNavigation
import com.m360.mobile.login.ui.login.LoginPresenter
import com.m360.mobile.login.ui.login.LoginUiModel
import com.m360.mobile.login.ui.login.PasswordLoginPresenter
import com.m360.mobile.login.ui.old.OLD_LoginPresenter
import com.m360.mobile.login.ui.old.OLD_LoginUiModel
import com.m360.mobile.login.ui.old.OLD_LoginUiModelMapper
import com.m360.mobile.util.getOrThrow
import com.m360.stubs.analytics.RecordingAnalyticsManager
import com.m360.stubs.backend.BackendStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LoginPresentersTest {
    /**
     * Every property is created when the test instance is built, so the stub and the API URLs are
     * ready before any presenter is requested.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val backend = BackendStub.fromJson(javaClass.getResource("/backend-seed.json")!!.readText())
    /**
     * Unconfined starts each launched collector at once in the calling thread, so navigation
     * collection is active before start is called.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * GlobalContext.get needs a Koin context already started; tearDown stops it after each test.
     */
    private val koin = GlobalContext.get()
    private val navigations = mutableListOf<Any>()

    init {
        // commit writes synchronously, so the EU and US URLs point at the stub before any API
        // client reads them.
        app.getSharedPreferences(M360Application.API_SETTINGS, Context.MODE_PRIVATE).edit()
            .putString("api_url_eu", backend.url("eu")).putString("api_url_us", backend.url("us")).commit()
    }

    @After
    fun tearDown() {
        scope.cancel()
        backend.close()
        stopKoin()
    }

    private fun configure(vararg values: Pair<String, String>) =
        loadKoinModules(module { single { ConfigRepository(mapOf("isPasswordLoginVisible" to "true", *values)) } })

    /**
     * first suspends until a value matches; withTimeout throws after 5_000 ms if none does.
     */
    private fun <T> await(flow: Flow<T>, predicate: (T) -> Boolean) = runBlocking { withTimeout(5_000) { flow.first(predicate) } }

    /**
     * Polls every 10 ms until a navigation arrives, then removes and returns the oldest, so
     * successive calls see navigations in emission order.
     */
    private fun awaitNavigation(): Any = runBlocking { withTimeout(5_000) { while (navigations.isEmpty()) kotlinx.coroutines.delay(10) } }
        .let { navigations.removeAt(0) }

    private fun oldPresenter(vararg config: Pair<String, String>) = configure(*config).let {
        // parametersOf hands the test scope to the presenter's factory; collection is launched in
        // that same scope and cancelled in tearDown.
        koin.get<OLD_LoginPresenter> { parametersOf(scope) }.also { presenter ->
            scope.launch { presenter.navigation.collect { navigations += it } }
        }
    }

    /**
     * A getter, so the mapper is fetched from Koin on each use.
     */
    private val errors get() = koin.get<OLD_LoginUiModelMapper>()

    private fun OLD_LoginPresenter.signIn(login: String, password: String) {
        onLoginInputChanged(login)
        onPasswordInputChanged(password)
        onLoginWithPassword()
    }

    /**
     * Waits until the presenter is no longer logging in and returns the error it ended with.
     */
    private fun OLD_LoginPresenter.awaitError() = await(uiModel) { !it.isLoggingIn }.errorMessage

    @Test
    fun passwordSignInGoesHomeAndRemembersTheLogin() {
        val presenter = oldPresenter()
        presenter.start(null)
        // With no login entered, the empty-login error is set at once, and the stub is left with a
        // single session.
        presenter.onLoginWithPassword()
        assertEquals(errors.emptyLoginError, presenter.uiModel.value.errorMessage)
        assertEquals(1, backend.sessions.size)

        presenter.signIn("bob@globex.test", "hunter2")
        assertEquals(HomeNavigation(clearBacktrack = true), awaitNavigation())
        // A successful password sign-in also records the login as known.
        assertEquals(GetKnownLoginsInteractor.Response.Success(listOf("bob@globex.test")), koin.get<GetKnownLoginsInteractor>().execute())
    }

    @Test
    fun passwordSignInFailuresAreShown() {
        val presenter = oldPresenter()
        presenter.signIn("bob@globex.test", "wrong")
        assertEquals(errors.wrongPasswordError, presenter.awaitError())
        // After a failure, the primary button is enabled again.
        assertTrue(presenter.uiModel.value.isPrimaryButtonEnabled)

        presenter.signIn("ann@acme.test", "secret")
        assertEquals(LoginNavigation.RefreshPassword("ann@acme.test"), awaitNavigation())

        presenter.signIn("dup@corp.test", "same")
        assertEquals(errors.loginConflictError, presenter.awaitError())
        // A login conflict records exactly one analytics event, of type OnLoginConflictEvent.
        assertTrue((koin.get<AnalyticsManager>() as RecordingAnalyticsManager).events.single() is OnLoginConflictEvent)

        // With no active network, the same valid credentials give the no-offline-data error.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        presenter.signIn("bob@globex.test", "hunter2")
        assertEquals(errors.noOfflineDataError, presenter.awaitError())
    }

    @Test
    fun tokenSignInGoesHomeOrShowsAnError() {
        val presenter = oldPresenter()
        // A real token is fetched from the stub through AuthApi, with an empty third argument.
        val token = runBlocking { koin.get<AuthApi>().authenticate("bob@globex.test", "hunter2", "").getOrThrow().token }
        presenter.loginWithToken(token)
        assertEquals(HomeNavigation(clearBacktrack = true), awaitNavigation())

        presenter.loginWithToken("bogus")
        // After a bogus token and a 500 ms wait, there is neither an error message nor a
        // navigation.
        runBlocking { kotlinx.coroutines.delay(500) }
        assertNull(presenter.uiModel.value.errorMessage)
        assertTrue(navigations.isEmpty())
    }

    @Test
    fun aSingleGroupSsoThatIsNotMixedOpensAtStart() {
        // With a single SSO group configured, start navigates straight to that group's SSO.
        oldPresenter("ssoGroupId" to "g-acme").start(null)
        assertEquals(LoginNavigation.Sso("https://idp.acme.test/login"), awaitNavigation())
    }

    @Test
    fun ssosAreLookedUpByEmail() {
        val presenter = oldPresenter("ssoGroupId" to "g-umbrella")
        presenter.start(null)
        // With the g-umbrella group, start loads two SSOs; continuing with SSO opens the selection
        // and onBack closes it.
        assertEquals(2, await(presenter.uiModel) { it.ssos.isNotEmpty() }.ssos.size)
        presenter.onContinueWithSso()
        assertTrue(presenter.uiModel.value.showSelectSso)
        presenter.onBack()
        assertFalse(presenter.uiModel.value.showSelectSso)

        // Three email lookups, in order: a resigned company, an address with no SSO, and a
        // matching address that navigates to its SSO.
        presenter.onLoginInputChanged("cat@initech.test")
        presenter.onLoginForSsoEntered()
        assertEquals(errors.resignedCompanyError, await(presenter.uiModel) { it.errorMessage != null }.errorMessage)
        presenter.onLoginInputChanged("nobody@acme.test")
        presenter.onLoginForSsoEntered()
        assertEquals(errors.noSsoForEmailError, await(presenter.uiModel) { it.errorMessage != null }.errorMessage)
        presenter.onLoginInputChanged("ann@acme.test")
        presenter.onLoginForSsoEntered()
        assertEquals(LoginNavigation.Sso("https://idp.acme.test/login"), awaitNavigation())
    }

    private fun loginPresenter(vararg config: Pair<String, String>) = configure("isSelfRegistrationVisible" to "true", *config).let {
        koin.get<LoginPresenter> { parametersOf(scope) }.also { presenter ->
            scope.launch { presenter.navigation.collect { navigations += it } }
        }
    }

    @Test
    fun loginScreenStartsFromConfigAndTheCompanysLoginDetails() {
        val generic = loginPresenter()
        generic.start()
        val start = await(generic.uiModel) { !it.isLoading }
        // With no company configured, the loaded model has only the two configured flags set; all
        // other fields keep their defaults.
        assertEquals(LoginUiModel(isSelfRegistrationVisible = true, isPasswordLoginVisible = true), start)

        // A known company's login details override the configured flag: password login is hidden,
        // magic link is offered, and continuing with SSO navigates directly.
        val acme = loginPresenter("companyId" to "acme")
        acme.start()
        val acmeStart = await(acme.uiModel) { !it.isLoading }
        assertFalse(acmeStart.isPasswordLoginVisible)
        assertTrue(acmeStart.isMagicLinkLoginAvailable)
        acme.onContinueWithSso()
        assertEquals(LoginNavigation.Sso("https://idp.acme.test/login"), awaitNavigation())

        // An unknown company falls back to showing password login.
        val unknown = loginPresenter("companyId" to "unknown")
        unknown.start()
        assertTrue(await(unknown.uiModel) { !it.isLoading }.isPasswordLoginVisible)
    }

    @Test
    fun loginScreenStatesAndNetworkFlag() {
        val presenter = loginPresenter("companyId" to "umbrella")
        presenter.start()
        // This company has three SSOs; the state steps through SSO, LOGIN_PASSWORD, back to START,
        // then MAGIC_LINK.
        assertEquals(3, await(presenter.uiModel) { !it.isLoading }.ssos.size)
        presenter.onContinueWithSso()
        assertEquals(LoginUiModel.State.SSO, presenter.uiModel.value.state)
        presenter.onContinueWithLoginPassword()
        assertEquals(LoginUiModel.State.LOGIN_PASSWORD, presenter.uiModel.value.state)
        presenter.onBack()
        assertEquals(LoginUiModel.State.START, presenter.uiModel.value.state)
        presenter.onContinueWithMagicLink()
        assertEquals(LoginUiModel.State.MAGIC_LINK, presenter.uiModel.value.state)

        presenter.registerNetworkChecker()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // single requires exactly one registered network callback; reporting the active network as
        // lost sets isOffline.
        shadowOf(connectivity).networkCallbacks.single().onLost(connectivity.activeNetwork!!)
        assertTrue(presenter.uiModel.value.isOffline)
        presenter.unregisterNetworkChecker()

        // PasswordLoginPresenter resolved from Koin is itself a CoroutineScope.
        assertTrue(koin.get<PasswordLoginPresenter> { parametersOf(scope) } is CoroutineScope)
    }
}
