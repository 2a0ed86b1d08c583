/*
 * Checks how LoadDetailedPathInteractor builds a detailed path: the path plus every course,
 * program, linked path, classroom slot, user and certificate its steps point to, along with the
 * session, tracking, content language and enrollment flags returned beside it. The load helper
 * runs the interactor with a zero duration and a flag for whether a content language was chosen,
 * and success casts the answer, so any other response fails with ClassCastException. The language
 * the interactor settles on is also written to LocaleRepository, and the tests read it back there.
 * The last test inflates the header's generated view binding directly and does not use the
 * interactor.
 */
package com.m360.android.path

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.android.AppTest
import com.m360.android.path.databinding.PathHeaderViewBinding
import com.m360.mobile.path.core.entity.PathTracking.StepTracking.Status
import com.m360.mobile.path.core.interactor.LoadDetailedPathInteractor
import com.m360.mobile.path.core.interactor.LoadDetailedPathInteractor.Response
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.OfflineRusticiRepository
import com.m360.mobile.util.LocaleRepository
import com.m360.mobile.util.error.M360Error
import com.m360.mobile.util.toId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.time.Duration

@RunWith(AndroidJUnit4::class)
class PathDetailsTest : AppTest() {

    /**
     * With newLangSelected false the interactor picks the language itself; with true the language
     * already selected in LocaleRepository is kept.
     */
    private fun load(pathId: String, newLangSelected: Boolean = false) = runBlocking {
        koin.get<LoadDetailedPathInteractor>().load(LoadDetailedPathInteractor.Request(pathId.toId(), Duration.ZERO, newLangSelected))
    }

    private fun success(pathId: String, newLangSelected: Boolean = false) = load(pathId, newLangSelected) as Response.Success

    @Test
    fun pathDetailsAreLoadedWithEverythingTheirStepsLeadTo() {
        signIn("bob@globex.test", "hunter2")
        runBlocking {
            koin.get<OfflineRusticiRepository>().saveCourse(
                RusticiCourse("c-rustici".toId(), "m", "reg-bob", "u-bob".toId(), 3, "conf", "<runtime/>", "a-bob-rustici".toId()),
            )
        }
        val response = success("p-main")
        val path = response.detailedPath
        assertEquals("globex", path.companyId)
        assertEquals("Algebra", path.courses.getValue("c-algebra").name)
        // no rights on the course: it is made from its step
        assertEquals("Secret step" to "globex", path.courses.getValue("c-secret").let { it.name to it.companyId.raw })
        assertEquals("Program", path.programTemplates.getValue("pt-1").name)
        assertEquals("Program session", path.programSessions.getValue("ps-1").name)
        // The only linked path is the required one, keyed by its id.
        assertEquals(setOf("p-req".toId<Any>()), path.paths.keys)
        assertEquals(listOf("sl-1"), path.classroomSlots.getValue("cl-1").map { it.id.raw })
        // Users are gathered from everything the path refers to, here two of them.
        assertEquals(setOf("u-bob", "u-dan"), path.users.keys.map { it.raw }.toSet())
        assertEquals("co-1", path.certificateOutline!!.id.raw)
        assertEquals(42L, path.certification!!.uid)
        // Requirement data is returned apart from the detailed path and holds one course and one
        // path.
        assertEquals(setOf("c-algebra"), response.requirementData.courses.keys.map { it.raw }.toSet())
        assertEquals(setOf("p-req"), response.requirementData.paths.keys.map { it.raw }.toSet())
        assertEquals("s-pending", response.pathSession!!.id.raw)
        // With an assigned session the path's language is fr, and the repository's content
        // language is switched to it as a side effect.
        assertEquals("fr", response.pathLang)
        assertEquals("fr", koin.get<LocaleRepository>().currentContentLanguage)
        assertEquals(Status.InProgress, response.pathTracking.stepTrackings.first().status)
        // The path has an assigned session, yet the answer reports no session available, while
        // self-enrolment and the enrollment plugin are on.
        assertFalse(response.isSessionAvailable)
        assertTrue(response.hasSelfEnrolled)
        assertTrue(response.isEnrollmentPluginEnabled)
    }

    @Test
    fun withoutAnAssignedSessionTheCatalogAndBestLanguageServe() {
        signIn("bob@globex.test", "hunter2")
        val response = success("p-req")
        // Without an assigned session the language is it, and the slot comes from the catalog
        // session, so cl-1 shows sl-2 here and not sl-1.
        assertEquals("it", response.pathLang)
        assertEquals("it", koin.get<LocaleRepository>().currentContentLanguage)
        assertTrue(response.isSessionAvailable)
        assertNull(response.pathSession)
        assertEquals(listOf("sl-2"), response.detailedPath.classroomSlots.getValue("cl-1").map { it.id.raw })
        assertNull(response.detailedPath.certificateOutline)
        // Without a certificate outline, no certificate request is sent at all.
        assertTrue(backend.calls.none { it.endsWith("/certificate") })
        // the catalog session's group belongs to another company: its features can't be read
        assertFalse(response.isEnrollmentPluginEnabled)
    }

    @Test
    fun withoutSessionsThePluginIsOffAndAChosenLanguageIsKept() {
        signIn("bob@globex.test", "hunter2")
        koin.get<LocaleRepository>().selectContentLanguage("pt")
        // Having selected pt and flagged it as chosen, the path keeps pt even though it has no
        // sessions.
        val response = success("p-lone", newLangSelected = true)
        assertEquals("pt", response.pathLang)
        assertFalse(response.isEnrollmentPluginEnabled)
        assertFalse(response.isSessionAvailable)
    }

    @Test
    fun otherFailuresAreReturned() {
        signIn("bob@globex.test", "hunter2")
        // Failures keep the API's status code: 404 for an unknown path.
        assertEquals(404, ((load("p-unknown") as Response.Failure).error as M360Error.ApiRequest).statusCode)
        // a required course without rights fails, unlike a course step
        assertEquals(403, ((load("p-bad") as Response.Failure).error as M360Error.ApiRequest).statusCode)
    }

    @Test
    fun headerBindsItsViewsAndNamesAMissingOne() {
        val inflater = LayoutInflater.from(app)
        val alone = PathHeaderViewBinding.inflate(inflater)
        // Inflated without a parent, each field is the same object that findViewById returns, and
        // views sit inside the containers the layout gives them.
        assertSame(alone.nextButton, alone.root.findViewById(com.m360.android.path.R.id.nextButton))
        assertSame(alone.sessionBox, alone.sessionWithdrawButton.parent)
        val parent = FrameLayout(app)
        // Inflating with attachToRoot true adds the root to the given parent.
        val attached = PathHeaderViewBinding.inflate(inflater, parent, true)
        assertSame(parent, attached.root.parent)
        assertSame(attached.buttonsContainer, attached.loadingButton.parent)
        // Binding a layout that lacks the expected children throws, and the message names the
        // missing view's resource id.
        val error = runCatching { PathHeaderViewBinding.bind(ConstraintLayout(app)) }.exceptionOrNull()!!
        assertEquals("Missing required view with ID: com.m360.android:id/authorNameView", error.message)
    }
}
