/*
 * Builds the app's SQLDelight database over a single SqlDriver that every query object and the
 * TransacterImpl base share. Course and user answer queries also take column adapters, so their
 * list and pair fields are stored as text. The nested schema creates the five tables on a new
 * database; the queries expect those tables to exist.
 */
package com.m360.mobile.database

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.m360.mobile.database.attempt.DbUserAnswer
import com.m360.mobile.database.attempt.UserAnswerQueries
import com.m360.mobile.database.course.CourseQueries
import com.m360.mobile.database.course.DbCourse
import com.m360.mobile.database.path.PathSessionQueries
import com.m360.mobile.database.offline.DbOfflineContentQueries
import com.m360.mobile.database.rustici.DbRusticiCourseQueries

/**
 * The app's SQLite database: one set of queries per table.
 */
class M360Database(
    driver: SqlDriver,
    DbCourseAdapter: DbCourse.Adapter,
    DbUserAnswerAdapter: DbUserAnswer.Adapter,
) : TransacterImpl(driver) {
    /**
     * All five query objects get the driver this database was built with, so they work on the same
     * connection setup as its transactions.
     */
    val courseQueries = CourseQueries(driver, DbCourseAdapter)
    val pathSessionQueries = PathSessionQueries(driver)
    /**
     * Only courses and user answers have adapter-backed columns; the other three query sets read
     * plain columns.
     */
    val userAnswerQueries = UserAnswerQueries(driver, DbUserAnswerAdapter)
    val dbRusticiCourseQueries = DbRusticiCourseQueries(driver)
    val offlineContentQueries = DbOfflineContentQueries(driver)

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // migrate runs no statement, so raising this version alone would change no existing table.
        override val version: Long = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // A null identifier and 0 parameters: the statement binds nothing and is not cached.
            // Booleans are INTEGER columns. List fields such as elementIds, skills and
            // availableTranslations are TEXT, filled through DbCourse.Adapter.
            driver.execute(null, """
                |CREATE TABLE DbCourse (
                |    id TEXT NOT NULL PRIMARY KEY,
                |    companyId TEXT NOT NULL,
                |    authorId TEXT,
                |    name TEXT NOT NULL,
                |    description TEXT NOT NULL,
                |    mainMediaId TEXT,
                |    elementIds TEXT,
                |    externalContentPlatform TEXT,
                |    externalContentLaunchUrl TEXT,
                |    isScorm INTEGER NOT NULL,
                |    isScormMobileFriendly INTEGER NOT NULL,
                |    durationValue REAL,
                |    durationUnit TEXT,
                |    statsSuccess REAL,
                |    statsViews INTEGER,
                |    statsMedianTime REAL,
                |    skills TEXT NOT NULL,
                |    offlinedAt INTEGER,
                |    isSocialEnabled INTEGER NOT NULL,
                |    canBeOffline INTEGER NOT NULL,
                |    currentLanguage TEXT NOT NULL,
                |    defaultLanguage TEXT NOT NULL,
                |    availableTranslations TEXT,
                |    syncedAt INTEGER NOT NULL,
                |    type TEXT
                |)
                """.trimMargin(), 0)
            // Path sessions are keyed by (pathId, id), so the same session id may appear under
            // different paths, while a repeated pair is a single row.
            driver.execute(null, """
                |CREATE TABLE DbPathSession (
                |    pathId TEXT NOT NULL,
                |    id TEXT NOT NULL,
                |    groupId TEXT NOT NULL,
                |    runningStatus TEXT NOT NULL,
                |    startDate INTEGER NOT NULL,
                |    endDate INTEGER,
                |    defaultLang TEXT NOT NULL,
                |    sourceLang TEXT NOT NULL,
                |    syncedAt INTEGER NOT NULL,
                |    registrationRequest TEXT,
                |    hasPendingRegistrationRequest INTEGER NOT NULL,
                |    hasDeclinedRegistrationRequest INTEGER NOT NULL,
                |    isEnrolled INTEGER NOT NULL,
                |    isInCatalog INTEGER NOT NULL,
                |    isMostRelevant INTEGER NOT NULL,
                |    remainingSeats INTEGER,
                |    currentLang TEXT,
                |    PRIMARY KEY (pathId, id)
                |)
                """.trimMargin(), 0)
            // The composite key allows one answer row per attempt and course element. Each kind of
            // answer has its own nullable column.
            driver.execute(null, """
                |CREATE TABLE DbUserAnswer (
                |    attemptId TEXT NOT NULL,
                |    courseElementId TEXT NOT NULL,
                |    isPollAnswer INTEGER NOT NULL,
                |    trueFalseAnswer INTEGER,
                |    areaAnswer TEXT,
                |    multichoiceAnswer TEXT,
                |    linkerAnswer TEXT,
                |    orderAnswer TEXT,
                |    gapsAnswer TEXT,
                |    openTextAnswer TEXT,
                |    openAttachmentsAnswer TEXT,
                |    videoPitchAnswer TEXT,
                |    screencastAnswer TEXT,
                |    isSent INTEGER NOT NULL,
                |    isCorrect INTEGER,
                |    date INTEGER NOT NULL,
                |    PRIMARY KEY (attemptId, courseElementId)
                |)
                """.trimMargin(), 0)
            // Rustici rows are keyed by (userId, courseId), so each user has at most one row per
            // course.
            driver.execute(null, """
                |CREATE TABLE DbRusticiCourse (
                |    courseId TEXT NOT NULL,
                |    mediaId TEXT NOT NULL,
                |    registrationId TEXT NOT NULL,
                |    userId TEXT NOT NULL,
                |    version INTEGER NOT NULL,
                |    configuration TEXT,
                |    runtimeXml TEXT,
                |    attemptId TEXT,
                |    PRIMARY KEY (userId, courseId)
                |)
                """.trimMargin(), 0)
            // dependencies and downloadedBy are NOT NULL TEXT, so every offline content row must
            // carry both.
            driver.execute(null, """
                |CREATE TABLE DbOfflineContent (
                |    id TEXT NOT NULL PRIMARY KEY,
                |    type TEXT NOT NULL,
                |    dependencies TEXT NOT NULL,
                |    downloadedBy TEXT NOT NULL
                |)
                """.trimMargin(), 0)
            // QueryResult.Unit is the completed Value result the schema's type requires.
            return QueryResult.Unit
        }

        // Ignores the versions and callbacks: no statement runs and the AfterVersion callbacks are
        // not invoked.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
