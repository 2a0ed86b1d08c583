/*
 * Robolectric tests of the change-password screen and a render check of its previews. open signs
 * in through the harness with a chosen login response, launches ChangePasswordActivity and waits
 * for the consent text. submit types the old, new and repeated passwords by tag, can tick the
 * terms box and presses submit. clearAndSubmit empties the fields first and never ticks, so the
 * terms box keeps its earlier state. Tests then inspect the stub user's password and agreements,
 * the recorded backend calls, the started intents and the error texts shown.
 */
package com.m360.android.login

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.login.ui.changepassword.ChangePasswordActivity
import com.m360.android.login.ui.changepassword.ChangePasswordPreview
import com.m360.android.login.ui.changepassword.ChangePasswordProvider
import com.m360.android.navigation.home.HomeActivity
import com.m360.mobile.login.core.interactor.LoginWithPasswordInteractor
import com.m360.mobile.util.ui.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ChangePasswordTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * signedIn is passed through to the harness's signIn; it defaults to a plain successful login.
     */
    private fun open(login: String, password: String, signedIn: LoginWithPasswordInteractor.Response = LoginWithPasswordInteractor.Response.Success): ActivityScenario<ChangePasswordActivity> {
        signIn(login, password, signedIn)
        return launchActivity<ChangePasswordActivity>(Intent(app, ChangePasswordActivity::class.java)).also {
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("I agree", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /**
     * repeat defaults to new, so the confirmation matches unless a test passes a different value.
     */
    private fun submit(old: String, new: String, repeat: String = new, tick: Boolean = true) {
        listOf("change_password_old" to old, "change_password_new" to new, "change_password_repeat" to repeat).forEach { (tag, text) ->
            compose.onNodeWithTag(tag).performTextInput(text)
        }
        if (tick) compose.onNodeWithTag("terms").performScrollTo().performClick()
        compose.onNodeWithText(Strings["change_password_submit"]).performScrollTo().performClick()
    }

    /**
     * performTextInput inserts into existing text, so the three fields are cleared first; tick
     * stays false because clicking the terms box again would untick it.
     */
    private fun clearAndSubmit(old: String, new: String) {
        listOf("change_password_old", "change_password_new", "change_password_repeat").forEach {
            compose.onNodeWithTag(it).performTextClearance()
        }
        submit(old, new, tick = false)
    }

    private fun awaitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aDefaultPasswordIsChangedThenSigningInGoesHome() {
        // The stub user is flagged as having a default password before signing in, and the same
        // object is read back after the change.
        val ivy = backend.users.single { it.id == "u-ivy" }.apply { hasDefaultPassword = true }
        val scenario = open("ivy@acme.test", "Secret!23", LoginWithPasswordInteractor.Response.RefreshPassword)
        // The consent message is built from the company's privacy URL and terms URL, in that
        // order.
        scenario.onActivity { assertEquals(
            Strings.format("privacy_policy_and_terms_of_user_message_formatted", "https://acme.test/privacy", "https://acme.test/terms"),
            it.presenter.uiModel.value.consentMessage,
        ) }
        submit("Secret!23", "Newer!pw9")
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals("Newer!pw9", ivy.password)
        // Only the terms URL is recorded as an agreement on the user.
        assertEquals(listOf("https://acme.test/terms"), ivy.legalAgreements)
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Unlike account creation, the screen is not finishing after home opens.
        scenario.onActivity { assertFalse(it.isFinishing) }
        // Signing in with the new password shows the stub stored it.
        signIn("ivy@acme.test", "Newer!pw9")
    }

    @Test
    fun fieldErrorsThenServerRefusalsThenAStricterCheck() {
        open("joe@globex.test", "joepass")
        // Old and new are the same 3-character value, the repeat differs and terms stay unticked,
        // which gives four errors: too short, mismatch, no consent and password not new.
        submit("abc", "abc", "abd", tick = false)
        awaitText(Strings.format("account_creation_password_too_short_formatted", 6))
        compose.onNodeWithText(Strings["prompt_passwords_dont_match"]).assertExists()
        compose.onNodeWithText(Strings["error_should_give_explicit_consent"]).assertExists()
        compose.onNodeWithText(Strings["account_creation_passeword_shall_be_new"]).assertExists()
        // None of those errors let a request reach the backend's password-change endpoint.
        assertTrue(backend.calls.none { it.contains("changePw") })

        // clearAndSubmit leaves the terms unticked, so the box is ticked and submit pressed again;
        // the old password is wrong, so the server refusal is shown.
        clearAndSubmit("wrongpw", "newpass1")
        compose.onNodeWithTag("terms").performScrollTo().performClick()
        compose.onNodeWithText(Strings["change_password_submit"]).performScrollTo().performClick()
        awaitText(Strings["error_incorrect_password"])

        // With password restrictions on for the company, the server refuses "plainpass"; pressing
        // submit again then fails the local special-character check without any new backend call.
        backend.company("globex").passwordRestrictions = true
        clearAndSubmit("joepass", "plainpass")
        awaitText(Strings["error_invalid_password"])
        val calls = backend.calls.size
        compose.onNodeWithText(Strings["change_password_submit"]).performScrollTo().performClick()
        awaitText(Strings["account_creation_password_special_char"])
        assertEquals(calls, backend.calls.size)
    }

    @Test
    fun reusedPasswordAndLostConnectionAreShown() {
        open("ivy@acme.test", "Secret!23")
        // The stub treats this new password as one already used.
        submit("Secret!23", "Older!pw1")
        awaitText(Strings["prompt_reused_password"])
        backend.close()
        compose.onNodeWithText(Strings["change_password_submit"]).performScrollTo().performClick()
        // After the stub closes, a generic error shows and the submit button is enabled again for
        // a retry.
        awaitText(Strings["error_occurred"])
        compose.onNodeWithText(Strings["change_password_submit"]).assertIsEnabled()
    }

    @Test
    fun legalLinksOpenInTheBrowser() {
        open("ivy@acme.test", "Secret!23")
        // the first link of the consent text (Robolectric lays links out without a size to tap)
        compose.onNodeWithTag("consent", useUnmergedTree = true).onChildAt(0).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(Strings["account_creation_cookie_policy_ios_link_title"]).performScrollTo().performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity returns null once no intents remain, which ends the sequence; both
        // opened links are collected.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action to it.dataString }.toList()
        // Compared as sets, so the order in which the two links were opened does not matter.
        assertEquals(setOf(Intent.ACTION_VIEW to "https://acme.test/privacy", Intent.ACTION_VIEW to Strings["account_creation_cookie_policy_ios_link"]), opened.toSet())
    }
}

@RunWith(AndroidJUnit4::class)
class ChangePasswordPreviewTest {
    /**
     * This rule hosts its own activity, outside the AppTest harness.
     */
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyPreviewParameterRenders() {
        compose.setContent { Column { ChangePasswordProvider().values.forEach { ChangePasswordPreview(it) } } }
        // One submit button per rendered preview, so the count has to match the values
        // ChangePasswordProvider supplies.
        compose.onAllNodes(hasText(Strings["change_password_submit"])).assertCountEquals(7)
    }
}
