package com.m360.android

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.navigation.landing.view.LandingActivity
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as its users do, against the backend its settings name (the stand-in on port
 * 8360 by default): `mvn -B test -Dtest=AppRun -Dlink='<url>' [-Dlogin=… -Dpassword=…]`. It signs
 * in when asked, launches the launcher with the link and prints the screens that open.
 */
@RunWith(AndroidJUnit4::class)
class AppRun {
    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<M360Application>()
        // This class does not extend AppTest, so it starts the process by hand; Robolectric
        // creates no startup provider on its own.
        AppTest.startProcess(app)
        System.getProperty("login")?.let { login ->
            val signIn = GlobalContext.get().get<LoginWithPasswordInteractor>()
            // Prints the response instead of asserting, so the launch still runs after a failed
            // sign-in.
            println("Sign-in as $login: " + runBlocking { signIn.execute(login, System.getProperty("password").orEmpty(), null, true) })
        }
        val intent = Intent(app, LandingActivity::class.java).apply { System.getProperty("link")?.let { data = Uri.parse(it) } }
        val landing = Robolectric.buildActivity(LandingActivity::class.java, intent).setup().get()
        // Gives the landing screen up to ten seconds to finish, idling the main looper every 10
        // ms.
        val end = System.currentTimeMillis() + 10_000
        while (!landing.isFinishing && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // nextStartedActivity hands out the newest first and null once none are left. The list is
        // reversed to print the screens in the order they opened.
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed().forEach { screen ->
            println("Opened ${screen.component?.className ?: screen.action} ${screen.dataString.orEmpty()}")
        }
    }
}
