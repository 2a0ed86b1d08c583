/*
 * Keeps the known logins in one setting as newline-joined text. LoginWithPasswordInteractor adds
 * to it after a sign-in, and execute reads it back with blank entries dropped.
 */
package com.m360.mobile.login.core.interactor

import com.m360.mobile.util.settings.Settings

/**
 * The logins that signed in on this device, the latest first.
 */
class GetKnownLoginsInteractor(private val settings: Settings) {
    sealed class Response {
        data class Success(val logins: List<String>) : Response()
    }

    fun execute(): Response = Response.Success(readKnownLogins(settings))

    companion object {
        private const val KNOWN_LOGINS = "known_logins"

        internal fun readKnownLogins(settings: Settings): List<String> =
            settings.readString(KNOWN_LOGINS)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()

        // Puts login first and removes its older copy, so adding "a" to "b\na" writes "a\nb".
        internal fun addKnownLogin(settings: Settings, login: String) =
            settings.write(KNOWN_LOGINS, (listOf(login) + readKnownLogins(settings).minus(login)).joinToString("\n"))
    }
}
