/*
 * Runs the SQL for the DbRusticiCourse table through a SqlDriver: three reads, plus insert and
 * delete. Each read comes in two forms: one takes a mapper over the eight columns in table order,
 * and the other builds a DbRusticiCourse from them. Reads return Query objects that hit the
 * database only when executed, and they listen on the table name "DbRusticiCourse". insert and
 * delete run their statement, then call notifyQueries with that table name so listening queries
 * re-run.
 */
package com.m360.mobile.database.rustici

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class DbRusticiCourseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0 to 7, matching the SELECT order in GetQuery; the first five are
   * forced non-null with !!, so a NULL in any of them throws, while the last three pass through as
   * null.
   */
  public fun <T : Any> get(
    userId: String,
    courseId: String,
    mapper: (
      courseId: String,
      mediaId: String,
      registrationId: String,
      userId: String,
      version: Long,
      configuration: String?,
      runtimeXml: String?,
      attemptId: String?,
    ) -> T,
  ): Query<T> = GetQuery(userId, courseId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)
    )
  }

  /**
   * courseId_ and userId_ are the lambda's own names, kept distinct from the filter parameters of
   * the same name.
   */
  public fun get(userId: String, courseId: String): Query<DbRusticiCourse> =
      get(userId, courseId) { courseId_, mediaId, registrationId, userId_, version, configuration,
        runtimeXml, attemptId ->
    DbRusticiCourse(
      courseId_,
      mediaId,
      registrationId,
      userId_,
      version,
      configuration,
      runtimeXml,
      attemptId
    )
  }

  /**
   * Filters on courseId alone, so it can yield one row for each user who has that course; columns
   * map by position as in get.
   */
  public fun <T : Any> getAll(courseId: String, mapper: (
    courseId: String,
    mediaId: String,
    registrationId: String,
    userId: String,
    version: Long,
    configuration: String?,
    runtimeXml: String?,
    attemptId: String?,
  ) -> T): Query<T> = GetAllQuery(courseId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)
    )
  }

  /**
   * Copies the eight mapped values straight into DbRusticiCourse.
   */
  public fun getAll(courseId: String): Query<DbRusticiCourse> = getAll(courseId) { courseId_,
      mediaId, registrationId, userId, version, configuration, runtimeXml, attemptId ->
    DbRusticiCourse(
      courseId_,
      mediaId,
      registrationId,
      userId,
      version,
      configuration,
      runtimeXml,
      attemptId
    )
  }

  /**
   * Having no parameters, this builds a plain Query with its SQL inline rather than a custom
   * subclass; the table name in the array is what links it to notifications from insert and
   * delete.
   */
  public fun <T : Any> getAllCourses(mapper: (
    courseId: String,
    mediaId: String,
    registrationId: String,
    userId: String,
    version: Long,
    configuration: String?,
    runtimeXml: String?,
    attemptId: String?,
  ) -> T): Query<T> = Query(1_845_441_998, arrayOf("DbRusticiCourse"), driver,
      "DbRusticiCourse.sq", "getAllCourses",
      "SELECT DbRusticiCourse.courseId, DbRusticiCourse.mediaId, DbRusticiCourse.registrationId, DbRusticiCourse.userId, DbRusticiCourse.version, DbRusticiCourse.configuration, DbRusticiCourse.runtimeXml, DbRusticiCourse.attemptId FROM DbRusticiCourse") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)
    )
  }

  /**
   * Returns every row in the table, across all users and courses.
   */
  public fun getAllCourses(): Query<DbRusticiCourse> = getAllCourses { courseId, mediaId,
      registrationId, userId, version, configuration, runtimeXml, attemptId ->
    DbRusticiCourse(
      courseId,
      mediaId,
      registrationId,
      userId,
      version,
      configuration,
      runtimeXml,
      attemptId
    )
  }

  /**
   * INSERT OR REPLACE overwrites an existing row whose key conflicts instead of failing; which
   * columns form that key is set by the table schema.
   */
  public fun insert(DbRusticiCourse: DbRusticiCourse) {
    // The 8 is the count of bound parameters; bind indexes are zero-based and follow the column
    // list order.
    driver.execute(-614_691_112, """
        |INSERT OR REPLACE INTO DbRusticiCourse(
        |    courseId,
        |    mediaId,
        |    registrationId,
        |    userId,
        |    version,
        |    configuration,
        |    runtimeXml,
        |    attemptId
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, DbRusticiCourse.courseId)
          bindString(1, DbRusticiCourse.mediaId)
          bindString(2, DbRusticiCourse.registrationId)
          bindString(3, DbRusticiCourse.userId)
          bindLong(4, DbRusticiCourse.version)
          // A null field binds as SQL NULL.
          bindString(5, DbRusticiCourse.configuration)
          bindString(6, DbRusticiCourse.runtimeXml)
          bindString(7, DbRusticiCourse.attemptId)
        }
    // Notifies listeners on DbRusticiCourse, such as live get and getAll queries, to re-run, using
    // the same identifier as the statement.
    notifyQueries(-614_691_112) { emit ->
      emit("DbRusticiCourse")
    }
  }

  /**
   * Removes rows matching both userId and courseId; if none match, nothing is deleted but
   * listeners are still notified.
   */
  public fun delete(userId: String, courseId: String) {
    driver.execute(-766_357_046,
        """DELETE FROM DbRusticiCourse WHERE userId = ? AND courseId = ?""", 2) {
          bindString(0, userId)
          bindString(1, courseId)
        }
    notifyQueries(-766_357_046) { emit ->
      emit("DbRusticiCourse")
    }
  }

  /**
   * Stores userId and courseId so every execute binds the same filter; being inner gives it the
   * outer driver.
   */
  private inner class GetQuery<out T : Any>(
    public val userId: String,
    public val courseId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the whole table, so any insert or delete triggers a re-query even when it
     * concerns another user or course.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("DbRusticiCourse", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbRusticiCourse", listener = listener)
    }

    /**
     * The SELECT column order must stay in step with the positional cursor reads in get's mapper.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_696_903_273,
        """SELECT DbRusticiCourse.courseId, DbRusticiCourse.mediaId, DbRusticiCourse.registrationId, DbRusticiCourse.userId, DbRusticiCourse.version, DbRusticiCourse.configuration, DbRusticiCourse.runtimeXml, DbRusticiCourse.attemptId FROM DbRusticiCourse WHERE userId = ? AND courseId = ?""",
        mapper, 2) {
      bindString(0, userId)
      bindString(1, courseId)
    }

    override fun toString(): String = "DbRusticiCourse.sq:get"
  }

  /**
   * Same pattern as GetQuery, but bound on courseId only.
   */
  private inner class GetAllQuery<out T : Any>(
    public val courseId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DbRusticiCourse", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbRusticiCourse", listener = listener)
    }

    /**
     * One bound parameter, matching the single ? in the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-680_266_102,
        """SELECT DbRusticiCourse.courseId, DbRusticiCourse.mediaId, DbRusticiCourse.registrationId, DbRusticiCourse.userId, DbRusticiCourse.version, DbRusticiCourse.configuration, DbRusticiCourse.runtimeXml, DbRusticiCourse.attemptId FROM DbRusticiCourse WHERE courseId = ?""",
        mapper, 1) {
      bindString(0, courseId)
    }

    override fun toString(): String = "DbRusticiCourse.sq:getAll"
  }
}
