package com.m360.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.startup.forgetStartedInitializers
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app as Robolectric starts it, its "api" settings pointed at the backend stand-in.
 */
abstract class AppTest {
    protected val app: M360Application = ApplicationProvider.getApplicationContext()
    /**
     * A new backend per test instance, loaded from the seed file and closed in closeApp.
     */
    protected val backend = BackendStub.fromJson(javaClass.getResource("/backend-seed.json")!!.readText())
    /**
     * GlobalContext.get() throws unless Koin was started, so the application's creation must
     * already have started it.
     */
    protected val koin: Koin = GlobalContext.get()

    init {
        // commit() writes at once, so both URLs are stored before startProcess runs the
        // initializers.
        app.getSharedPreferences(M360Application.API_SETTINGS, Context.MODE_PRIVATE).edit()
            .putString("api_url_eu", backend.url("eu")).putString("api_url_us", backend.url("us")).commit()
        startProcess(app)
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()
    private val controllers = mutableListOf<ActivityController<*>>()

    /** Launches a screen, destroyed after the test so that no window of it outlives the test. */
    protected fun <A : Activity> launchActivity(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { scenarios += it }

    /** Builds a screen up to resumed, destroyed after the test as the launched ones are. */
    protected fun <A : Activity> setUpActivity(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }

    @After
    fun closeApp() {
        // Screens are destroyed before the looper idles, so their stop callbacks run first.
        scenarios.forEach { it.close() }
        controllers.forEach { it.close() }
        // the process goes to the background once its last screen has stopped, after the platform's delay
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        backend.close()
        // Stopped last, after the screens and the backend that rely on the graph are gone, so the
        // next test can start its own.
        stopKoin()
    }

    /**
     * Fails the test unless sign-in answers [expected]. runBlocking because the interactor
     * suspends.
     */
    protected fun signIn(login: String, password: String, expected: LoginWithPasswordInteractor.Response = LoginWithPasswordInteractor.Response.Success) = assertEquals(
        expected,
        runBlocking { koin.get<LoginWithPasswordInteractor>().execute(login, password, null, true) },
    )

    companion object {
        /**
         * The host's part at the process's start: Android creates the manifest's providers, which
         * attach ProcessLifecycleOwner; Robolectric creates one only when it is asked for.
         */
        fun startProcess(app: M360Application) {
            // Must come first: with the old initializers still recorded, the provider below would
            // skip them as already started.
            forgetStartedInitializers(app)
            // Acquiring a client makes Robolectric create the startup provider, which runs its
            // initializers. The client itself is not needed and is closed at once.
            app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")?.close()
        }
    }

    /** Runs the main looper until [condition] holds, for at most five seconds. */
    protected fun idleUntil(condition: () -> Boolean) {
        // Each pass idles the looper, then sleeps 10 ms so other threads can post. Fails after
        // five seconds.
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
