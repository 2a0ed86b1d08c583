package com.m360.android

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import org.robolectric.shadows.ShadowLooper

/**
 * The app as Robolectric starts it, its "api" settings pointed at the backend stand-in.
 */
abstract class AppTest {
    protected val app: M360Application = ApplicationProvider.getApplicationContext()
    protected val backend = BackendStub.fromJson(javaClass.getResource("/backend-seed.json")!!.readText())
    protected val koin: Koin = GlobalContext.get()

    init {
        app.getSharedPreferences(M360Application.API_SETTINGS, Context.MODE_PRIVATE).edit()
            .putString("api_url_eu", backend.url("eu")).putString("api_url_us", backend.url("us")).commit()
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Launches a screen, destroyed after the test so that no window of it outlives the test. */
    protected fun <A : Activity> launchActivity(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { scenarios += it }

    @After
    fun closeApp() {
        scenarios.forEach { it.close() }
        backend.close()
        stopKoin()
    }

    protected fun signIn(login: String, password: String) = assertEquals(
        LoginWithPasswordInteractor.Response.Success,
        runBlocking { koin.get<LoginWithPasswordInteractor>().execute(login, password, null, true) },
    )

    /** Runs the main looper until [condition] holds, for at most five seconds. */
    protected fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
