/*
 * Tests the database layer resolved from the global Koin context. That context must already be
 * started when the class is built, because both fields resolve during construction, and tearDown
 * stops it after each test. The tests cover Rustici DAO results (a Success, or a failure in the
 * second slot), SQLDelight queries on courses, path sessions and user answers, and the named
 * column adapters that store values as strings.
 */
package com.m360.mobile.database

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.Query
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.m360.mobile.course.data.database.CourseDao
import com.m360.mobile.database.attempt.DbUserAnswer
import com.m360.mobile.database.course.DbCourse
import com.m360.mobile.database.path.DbPathSession
import com.m360.mobile.database.util.ColumnAdapterType
import com.m360.mobile.rustici.core.entity.RusticiCourse
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.util.Id
import com.m360.mobile.util.Success
import com.m360.mobile.util.getOrThrow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named

@RunWith(AndroidJUnit4::class)
class DatabaseTest {
    private val koin = GlobalContext.get()
    private val database = koin.get<M360Database>()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun rusticiCoursesAreStoredPerUserThroughTheDao() = runBlocking {
        val dao = koin.get<RusticiDao>()
        val course = RusticiCourse(Id("c1"), "media", "reg", Id("u1"), 3, null, null, null)
        dao.saveCourse(course).getOrThrow()
        // The same course id saved for a second user is a separate row, so the course then has two
        // entries.
        dao.saveCourse(course.copy(userId = Id("u2"), configuration = "cfg", attemptId = Id("a1"))).getOrThrow()

        assertEquals(Success(course), dao.getCourse(Id("c1"), Id("u1")))
        assertEquals(2, dao.getCourses(Id("c1")).getOrThrow().size)
        dao.deleteCourse(Id("c1"), Id("u1")).getOrThrow()
        assertEquals(listOf("u2"), dao.getAllCourses().getOrThrow().map { it.userId.raw })
        // After the delete, the lookup for that user does not succeed with null: it fails, and the
        // failure slot holds a NoSuchElementException.
        assertTrue(dao.getCourse(Id("c1"), Id("u1")).secondOrNull is NoSuchElementException)
        assertNotNull(koin.get<CourseDao>())
    }

    @Test
    fun coursesKeepTheirListsAndNullsAndLiveQueriesAreNotified() {
        val queries = database.courseQueries
        var changes = 0
        // The live query is created and given its listener before any insert, so every write to
        // the table is counted.
        val live = queries.getCourse("c1")
        live.addListener(object : Query.Listener { override fun queryResultsChanged() { changes++ } })
        // The list values contain a comma and quotes, so the list adapter has to escape them to
        // get the same values back.
        val course = DbCourse("c1", "acme", null, "Course", "", null, null, null, null, false, true, 1.5, "h",
            null, 12, null, listOf("a, b", "\"quoted\""), null, true, false, "fr", "en", listOf("fr", "en"), 42, null)

        queries.insert(course)
        assertEquals(course, live.executeAsOne())
        // A second insert with the same id replaces the row. executeAsOne would throw if two rows
        // matched, and the empty lists come back empty, not null.
        queries.insert(course.copy(elementIds = emptyList(), skills = emptyList()))
        assertEquals(emptyList<String>(), live.executeAsOne().elementIds)
        // Each of the two inserts notified the listener once.
        assertEquals(2, changes)
    }

    @Test
    fun pathSessionsAndUserAnswersRoundTrip() {
        val session = DbPathSession("p1", "s1", "g1", "running", 1, null, "en", "en", 2, null, false, true, true, false, true, 5, null)
        database.pathSessionQueries.insert(session)
        database.pathSessionQueries.insert(session.copy(id = "s2", endDate = 9))
        // Both sessions of path p1 come back, in the order shown.
        assertEquals(listOf("s1", "s2"), database.pathSessionQueries.get("p1").executeAsList().map { it.id })
        database.pathSessionQueries.delete("p1")
        assertEquals(0, database.pathSessionQueries.get("p1").executeAsList().size)

        val answer = DbUserAnswer("a1", "q1", false, null, "1" to "2", listOf("x"), null, null, listOf("g1", "g2"),
            "text", null, "s" to "t", "v" to "w", true, null, 7)
        database.userAnswerQueries.insert(answer)
        database.userAnswerQueries.insert(answer.copy(courseElementId = "q2", screencastAnswer = null))
        // Of the requested q1 and q3, only q1 has a row. The q2 row is left out because it was not
        // asked for.
        assertEquals(listOf(answer), database.userAnswerQueries.getUserAnswers("a1", listOf("q1", "q3")).executeAsList())
        // Deleting by attempt id removes every answer of that attempt.
        database.userAnswerQueries.deleteUserAnswers("a1")
        assertEquals(0, database.userAnswerQueries.getUserAnswers("a1", listOf("q1", "q2")).executeAsList().size)
    }

    @Test
    fun columnAdaptersRoundTripTheirValues() {
        // Looks up the adapter by its named qualifier, then checks that encoding followed by
        // decoding returns an equal value.
        fun <T : Any> roundTrip(type: ColumnAdapterType, value: T) =
            koin.get<ColumnAdapter<T, String>>(named(type)).let { it.decode(it.encode(value)) }

        assertEquals(setOf("id1", "id2"), roundTrip(ColumnAdapterType.ID_SET, setOf("id1", "id2")))
        assertEquals(emptySet<String>(), roundTrip(ColumnAdapterType.ID_SET, emptySet<String>()))
        // A comma inside an element and an empty element must both survive the string form.
        assertEquals(setOf("a,b", ""), roundTrip(ColumnAdapterType.STRING_SET, setOf("a,b", "")))
        // The list keeps duplicates and order, and brackets inside an element are kept as they
        // are.
        assertEquals(listOf("x", "x", "[y]"), roundTrip(ColumnAdapterType.STRING_LIST, listOf("x", "x", "[y]")))
        assertEquals("a\"b" to ",", roundTrip(ColumnAdapterType.STRING_PAIR, "a\"b" to ","))
    }
}
