/*
 * Reads, writes and deletes DbPathSession rows through a SqlDriver, and ties reads to writes by
 * table name. get wraps a SELECT filtered by pathId in a Query whose listeners are registered
 * under "DbPathSession". insert and delete run their statements and then call notifyQueries with
 * that same name, so any listening Query learns the table changed and can re-run. Callers map rows
 * through their own lambda or into DbPathSession.
 */
package com.m360.mobile.database.path

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class PathSessionQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  private inner class GetQuery<out T : Any>(
    public val pathId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listening on the table name rather than on this query is what lets insert and delete reach
     * it, since both emit "DbPathSession" after writing.
     */
    override fun addListener(listener: Query.Listener): Unit {
      driver.addListener("DbPathSession", listener = listener)
    }

    override fun removeListener(listener: Query.Listener): Unit {
      driver.removeListener("DbPathSession", listener = listener)
    }

    /**
     * The column order in this SELECT fixes the cursor indexes 0 to 16 that get reads, so
     * reordering columns here means reordering the reads there.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
      driver.executeQuery(
        identifier = 1171343876,
        sql =
          """SELECT DbPathSession.pathId, DbPathSession.id, DbPathSession.groupId, DbPathSession.runningStatus, DbPathSession.startDate, DbPathSession.endDate, DbPathSession.defaultLang, DbPathSession.sourceLang, DbPathSession.syncedAt, DbPathSession.registrationRequest, DbPathSession.hasPendingRegistrationRequest, DbPathSession.hasDeclinedRegistrationRequest, DbPathSession.isEnrolled, DbPathSession.isInCatalog, DbPathSession.isMostRelevant, DbPathSession.remainingSeats, DbPathSession.currentLang FROM DbPathSession WHERE pathId = ?""",
        mapper = mapper,
        parameters = 1,
      ) {
        bindString(0, pathId)
      }

    override fun toString(): String = "PathSession.sq:get"
  }

  /**
   * Columns that may be NULL are read without !!, and every other read uses !!. A NULL in, say,
   * column 3 (runningStatus) therefore throws NullPointerException during mapping instead of
   * reaching the mapper.
   */
  public fun <T : Any> get(pathId: String, mapper: (
    pathId: String,
    id: String,
    groupId: String,
    runningStatus: String,
    startDate: Long,
    endDate: Long?,
    defaultLang: String,
    sourceLang: String,
    syncedAt: Long,
    registrationRequest: String?,
    hasPendingRegistrationRequest: Boolean,
    hasDeclinedRegistrationRequest: Boolean,
    isEnrolled: Boolean,
    isInCatalog: Boolean,
    isMostRelevant: Boolean,
    remainingSeats: Long?,
    currentLang: String?,
  ) -> T): Query<T> = GetQuery(pathId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5),
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getBoolean(11)!!,
      cursor.getBoolean(12)!!,
      cursor.getBoolean(13)!!,
      cursor.getBoolean(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
    )
  }

  /**
   * Default mapping into DbPathSession. The first lambda parameter is named pathId_ so it does not
   * shadow the pathId argument.
   */
  public fun get(pathId: String): Query<DbPathSession> = get(pathId) { pathId_, id, groupId,
      runningStatus, startDate, endDate, defaultLang, sourceLang, syncedAt, registrationRequest,
      hasPendingRegistrationRequest, hasDeclinedRegistrationRequest, isEnrolled, isInCatalog,
      isMostRelevant, remainingSeats, currentLang ->
    DbPathSession(
      pathId_,
      id,
      groupId,
      runningStatus,
      startDate,
      endDate,
      defaultLang,
      sourceLang,
      syncedAt,
      registrationRequest,
      hasPendingRegistrationRequest,
      hasDeclinedRegistrationRequest,
      isEnrolled,
      isInCatalog,
      isMostRelevant,
      remainingSeats,
      currentLang,
    )
  }

  /**
   * INSERT OR REPLACE means a row that collides with an existing one on a uniqueness constraint
   * replaces it instead of failing, so the call also serves as an update.
   */
  public fun insert(DbPathSession: DbPathSession) {
    driver.execute(
      identifier = -1038229173,
      sql =
        """
        |INSERT OR REPLACE INTO DbPathSession(
        |    pathId,
        |    id,
        |    groupId,
        |    runningStatus,
        |    startDate,
        |    endDate,
        |    defaultLang,
        |    sourceLang,
        |    syncedAt,
        |    registrationRequest,
        |    hasPendingRegistrationRequest,
        |    hasDeclinedRegistrationRequest,
        |    isEnrolled,
        |    isInCatalog,
        |    isMostRelevant,
        |    remainingSeats,
        |    currentLang
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(),
      parameters = 17,
    ) {
      // Bind indexes 0 to 16 follow the column list above, and parameters = 17 must equal their
      // count.
      bindString(0, DbPathSession.pathId)
      bindString(1, DbPathSession.id)
      bindString(2, DbPathSession.groupId)
      bindString(3, DbPathSession.runningStatus)
      bindLong(4, DbPathSession.startDate)
      // A null endDate binds SQL NULL, and so do null registrationRequest, remainingSeats and
      // currentLang.
      bindLong(5, DbPathSession.endDate)
      bindString(6, DbPathSession.defaultLang)
      bindString(7, DbPathSession.sourceLang)
      bindLong(8, DbPathSession.syncedAt)
      bindString(9, DbPathSession.registrationRequest)
      bindBoolean(10, DbPathSession.hasPendingRegistrationRequest)
      bindBoolean(11, DbPathSession.hasDeclinedRegistrationRequest)
      bindBoolean(12, DbPathSession.isEnrolled)
      bindBoolean(13, DbPathSession.isInCatalog)
      bindBoolean(14, DbPathSession.isMostRelevant)
      bindLong(15, DbPathSession.remainingSeats)
      bindString(16, DbPathSession.currentLang)
    }
    // Notify after the write so listeners re-run against the new data; without this, open get
    // queries on this table would not refresh.
    notifyQueries(-1038229173) { emit ->
      emit("DbPathSession")
    }
  }

  public fun delete(pathId: String) {
    // Removes every row with this pathId. If none match, nothing changes, but the notification
    // below still fires.
    driver.execute(-1189895107, """DELETE FROM DbPathSession WHERE pathId = ?""", 1) {
          bindString(0, pathId)
        }
    notifyQueries(-1189895107) { emit ->
      emit("DbPathSession")
    }
  }
}
