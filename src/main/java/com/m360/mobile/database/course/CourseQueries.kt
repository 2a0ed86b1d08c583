/*
 * Reads and writes course rows in the DbCourse table through a SQL driver and keeps observers of
 * that table up to date. getCourse builds a lazy query object that runs a SELECT by id when
 * executed and maps each cursor row, either through a caller-supplied mapper or into DbCourse.
 * insert writes all 25 columns, turning list fields into strings with the adapter. It then
 * notifies listeners registered under "DbCourse", so live getCourse queries know to re-run. Column
 * positions must agree across the SELECT list, the mapper reads and the insert binds.
 */
package com.m360.mobile.database.course

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The adapter supplies the encoders and decoders for the three list-valued columns, which are
 * stored as strings.
 */
public class CourseQueries(
  driver: SqlDriver,
  private val DbCourseAdapter: DbCourse.Adapter,
) : TransacterImpl(driver) {
  /**
   * Each argument comes from a fixed cursor position, 0 to 24, in the same order as the SELECT
   * list. A non-null assertion on a column that holds NULL throws when the row is mapped.
   * elementIds and availableTranslations skip decoding when NULL, but skills is always decoded.
   */
  public fun <T : Any> getCourse(id: String, mapper: (
    id: String,
    companyId: String,
    authorId: String?,
    name: String,
    description: String,
    mainMediaId: String?,
    elementIds: List<String>?,
    externalContentPlatform: String?,
    externalContentLaunchUrl: String?,
    isScorm: Boolean,
    isScormMobileFriendly: Boolean,
    durationValue: Double?,
    durationUnit: String?,
    statsSuccess: Double?,
    statsViews: Long?,
    statsMedianTime: Double?,
    skills: List<String>,
    offlinedAt: Long?,
    isSocialEnabled: Boolean,
    canBeOffline: Boolean,
    currentLanguage: String,
    defaultLanguage: String,
    availableTranslations: List<String>?,
    syncedAt: Long,
    type: String?,
  ) -> T): Query<T> = GetCourseQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6)?.let { DbCourseAdapter.elementIdsAdapter.decode(it) },
      cursor.getString(7),
      cursor.getString(8),
      cursor.getBoolean(9)!!,
      cursor.getBoolean(10)!!,
      cursor.getDouble(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getLong(14),
      cursor.getDouble(15),
      DbCourseAdapter.skillsAdapter.decode(cursor.getString(16)!!),
      cursor.getLong(17),
      cursor.getBoolean(18)!!,
      cursor.getBoolean(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!,
      cursor.getString(22)?.let { DbCourseAdapter.availableTranslationsAdapter.decode(it) },
      cursor.getLong(23)!!,
      cursor.getString(24)
    )
  }

  /**
   * The lambda names its first parameter id_ so it does not shadow the outer id argument; the
   * values are passed to DbCourse unchanged and in the same order.
   */
  public fun getCourse(id: String): Query<DbCourse> = getCourse(id) {
      id_, companyId, authorId, name, description, mainMediaId, elementIds, externalContentPlatform,
      externalContentLaunchUrl, isScorm, isScormMobileFriendly, durationValue, durationUnit,
      statsSuccess, statsViews, statsMedianTime, skills, offlinedAt, isSocialEnabled, canBeOffline,
      currentLanguage, defaultLanguage, availableTranslations, syncedAt, type ->
    DbCourse(
      id_,
      companyId,
      authorId,
      name,
      description,
      mainMediaId,
      elementIds,
      externalContentPlatform,
      externalContentLaunchUrl,
      isScorm,
      isScormMobileFriendly,
      durationValue,
      durationUnit,
      statsSuccess,
      statsViews,
      statsMedianTime,
      skills,
      offlinedAt,
      isSocialEnabled,
      canBeOffline,
      currentLanguage,
      defaultLanguage,
      availableTranslations,
      syncedAt,
      type
    )
  }

  /**
   * INSERT OR REPLACE makes SQLite delete any row that breaks a uniqueness constraint before
   * inserting, so re-inserting a course overwrites it rather than failing.
   */
  public fun insert(DbCourse: DbCourse) {
    driver.execute(2_075_094_329, """
        |INSERT OR REPLACE INTO DbCourse(
        |    id,
        |    companyId,
        |    authorId,
        |    name,
        |    description,
        |    mainMediaId,
        |    elementIds,
        |    externalContentPlatform,
        |    externalContentLaunchUrl,
        |    isScorm,
        |    isScormMobileFriendly,
        |    durationValue,
        |    durationUnit,
        |    statsSuccess,
        |    statsViews,
        |    statsMedianTime,
        |    skills,
        |    offlinedAt,
        |    isSocialEnabled,
        |    canBeOffline,
        |    currentLanguage,
        |    defaultLanguage,
        |    availableTranslations,
        |    syncedAt,
        |    type
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 25) {
          // Bind indexes 0 to 24 follow the column list above, so adding or reordering a column
          // means changing this list, the SELECT and the reader together.
          bindString(0, DbCourse.id)
          bindString(1, DbCourse.companyId)
          bindString(2, DbCourse.authorId)
          bindString(3, DbCourse.name)
          bindString(4, DbCourse.description)
          bindString(5, DbCourse.mainMediaId)
          // A null list is bound as SQL NULL rather than encoded, which matches the NULL check on
          // read.
          bindString(6, DbCourse.elementIds?.let { DbCourseAdapter.elementIdsAdapter.encode(it) })
          bindString(7, DbCourse.externalContentPlatform)
          bindString(8, DbCourse.externalContentLaunchUrl)
          bindBoolean(9, DbCourse.isScorm)
          bindBoolean(10, DbCourse.isScormMobileFriendly)
          bindDouble(11, DbCourse.durationValue)
          bindString(12, DbCourse.durationUnit)
          bindDouble(13, DbCourse.statsSuccess)
          bindLong(14, DbCourse.statsViews)
          bindDouble(15, DbCourse.statsMedianTime)
          // skills is not nullable here, so it is always encoded, even when the list is empty.
          bindString(16, DbCourseAdapter.skillsAdapter.encode(DbCourse.skills))
          bindLong(17, DbCourse.offlinedAt)
          bindBoolean(18, DbCourse.isSocialEnabled)
          bindBoolean(19, DbCourse.canBeOffline)
          bindString(20, DbCourse.currentLanguage)
          bindString(21, DbCourse.defaultLanguage)
          bindString(22, DbCourse.availableTranslations?.let {
              DbCourseAdapter.availableTranslationsAdapter.encode(it)
          })
          bindLong(23, DbCourse.syncedAt)
          bindString(24, DbCourse.type)
        }
    // The table name emitted here is the key that GetCourseQuery registers its listeners under, so
    // an insert tells every live getCourse query to refresh.
    notifyQueries(2_075_094_329) { emit -> emit("DbCourse") }
  }

  /**
   * Holds the id to look up; the row mapping comes from the lambda built in getCourse.
   */
  private inner class GetCourseQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      // Listeners are keyed by table name rather than by id, so an insert of any course notifies
      // every course query.
      driver.addListener("DbCourse", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DbCourse", listener = listener)
    }

    /**
     * The final argument 1 is the number of bound parameters and matches the single placeholder in
     * the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_898_100_591,
        """
        |SELECT DbCourse.id, DbCourse.companyId, DbCourse.authorId, DbCourse.name, DbCourse.description, DbCourse.mainMediaId, DbCourse.elementIds, DbCourse.externalContentPlatform, DbCourse.externalContentLaunchUrl, DbCourse.isScorm, DbCourse.isScormMobileFriendly, DbCourse.durationValue, DbCourse.durationUnit, DbCourse.statsSuccess, DbCourse.statsViews, DbCourse.statsMedianTime, DbCourse.skills, DbCourse.offlinedAt, DbCourse.isSocialEnabled, DbCourse.canBeOffline, DbCourse.currentLanguage, DbCourse.defaultLanguage, DbCourse.availableTranslations, DbCourse.syncedAt, DbCourse.type FROM DbCourse WHERE id = ?
        """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Gives the query a readable label, made of the statement file and query name, for logs and
     * debugging.
     */
    override fun toString(): String = "Course.sq:getCourse"
  }
}
