/*
 * Checks that network state reaches its users. A NetworkCheckerFlow follows Robolectric's
 * connectivity callbacks while started and unregisters when its scope is cancelled. Each user
 * built from the Koin graph registers its own callback. A missing active network counts as
 * unavailable. The file-level suppression lets these tests reach declarations the compiler would
 * otherwise hide.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.m360.android

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.mobile.util.network.NetworkChecker
import com.m360.mobile.util.network.NetworkCheckerFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import com.m360.mobile.login.ui.login.LoginPresenter
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class NetworkCheckerTest {
    private val connectivityManager = ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(ConnectivityManager::class.java)!!

    /**
     * Koin's global context outlives each test, so stopping it lets the next test start from a new
     * graph.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun flowFollowsTheNetworkLiveAndUnregistersWhenStopped() {
        val checker = GlobalContext.get().get<NetworkChecker>()
        // The unconfined dispatcher runs collectors at once, so each callback's value is already
        // in uiModel when the next assertion reads it.
        val scope = TestScope(UnconfinedTestDispatcher())
        val flow = NetworkCheckerFlow(checker, scope)
        // Before start() the flow reports the network as available.
        assertTrue(flow.uiModel.value.isNetworkAvailable)

        flow.start()
        // single() also asserts that start registered exactly one callback.
        val callback = shadowOf(connectivityManager).networkCallbacks.single()
        callback.onLost(connectivityManager.activeNetwork!!)
        assertFalse(flow.uiModel.value.isNetworkAvailable)
        callback.onAvailable(connectivityManager.activeNetwork!!)
        assertTrue(flow.uiModel.value.isNetworkAvailable)

        // Cancelling the scope must remove the callback from the connectivity manager.
        scope.cancel()
        assertEquals(0, shadowOf(connectivityManager).networkCallbacks.size)
    }

    @Test
    fun eachUserOfTheGraphFollowsTheNetworkWithItsOwnChecker() {
        val koin = GlobalContext.get()
        val scope = TestScope(UnconfinedTestDispatcher())
        // Both the flow and the presenter get the scope as a Koin parameter. Each registers its
        // own callback, so two are active.
        val flow = koin.get<NetworkCheckerFlow> { parametersOf(scope) }.also { it.start() }
        val presenter = koin.get<LoginPresenter> { parametersOf(scope) }.also { it.registerNetworkChecker() }
        val network = connectivityManager.activeNetwork!!
        // Re-read at each use, because registrations change during the test.
        fun callbacks() = shadowOf(connectivityManager).networkCallbacks.toList()

        callbacks().forEach { it.onLost(network) }
        assertFalse(flow.uiModel.value.isNetworkAvailable)
        assertTrue(presenter.uiModel.value.isOffline)
        callbacks().forEach { it.onAvailable(network) }
        assertTrue(flow.uiModel.value.isNetworkAvailable)
        assertFalse(presenter.uiModel.value.isOffline)

        // After this only the flow's callback remains. A loss then reaches the flow, while the
        // presenter keeps showing online.
        presenter.unregisterNetworkChecker()
        callbacks().forEach { it.onLost(network) }
        assertFalse(flow.uiModel.value.isNetworkAvailable)
        assertFalse(presenter.uiModel.value.isOffline)
        scope.cancel()
    }

    @Test
    fun noActiveNetworkMeansUnavailable() {
        // With no active network info the checker must answer false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        assertFalse(GlobalContext.get().get<NetworkChecker>().isNetworkAvailable())
    }
}
