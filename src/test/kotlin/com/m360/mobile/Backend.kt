/*
 * Gives every test instance its own backend, built from a JSON resource, and its own Koin
 * application, whose ApiEnvironment sends both regions to that backend's URLs. Subclasses add
 * modules through the constructor. After each test, Koin is closed before the backend.
 */
package com.m360.mobile

import com.m360.mobile.login.di.loginModule
import com.m360.mobile.util.network.ApiEnvironment
import com.m360.mobile.util.network.networkModule
import com.m360.stubs.backend.BackendStub
import org.junit.After
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The backend stand-in, seeded from backend-seed.json, and the app's shared Koin graph pointed at it.
 */
abstract class BackendTest(vararg extraModules: Module) {
    protected val backend = BackendStub.fromJson(javaClass.getResource("/backend-seed.json")!!.readText())
    private val environment = module {
        single { ApiEnvironment(mapOf(ApiEnvironment.Region.EU to backend.url("eu"), ApiEnvironment.Region.US to backend.url("us"))) }
    }
    protected val koin: Koin = koinApplication { modules(environment, networkModule, loginModule, *extraModules) }.koin

    @After
    fun closeBackend() {
        koin.close()
        backend.close()
    }
}
