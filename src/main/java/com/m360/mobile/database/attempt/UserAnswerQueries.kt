/*
 * Reads, writes and deletes rows of the DbUserAnswer table through a SqlDelight driver. Structured
 * answer fields are stored as text and converted in both directions by the adapters in
 * DbUserAnswer.Adapter. Reads return a GetUserAnswersQuery, which listens on the "DbUserAnswer"
 * table name. Each write calls notifyQueries with that same name, so live queries re-run after
 * every insert or delete.
 */
package com.m360.mobile.database.attempt

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Both the cursor-reading and the binding code rely on DbUserAnswerAdapter to turn pairs and lists
 * into single text columns and back.
 */
class UserAnswerQueries(
  driver: SqlDriver,
  private val DbUserAnswerAdapter: DbUserAnswer.Adapter,
) : TransacterImpl(driver) {
  /**
   * Maps each row by cursor index in the SELECT's column order. Columns 0, 1, 2, 13 and 15 are
   * asserted non-null, so a NULL in any of them throws while mapping. Nullable text columns reach
   * their adapter's decode only when present; otherwise the mapper gets null.
   */
  public fun <T : Any> getUserAnswers(
    attemptId: String,
    courseElementId: Collection<String>,
    mapper: (
      attemptId: String,
      courseElementId: String,
      isPollAnswer: Boolean,
      trueFalseAnswer: Boolean?,
      areaAnswer: Pair<String, String>?,
      multichoiceAnswer: List<String>?,
      linkerAnswer: List<String>?,
      orderAnswer: List<String>?,
      gapsAnswer: List<String>?,
      openTextAnswer: String?,
      openAttachmentsAnswer: List<String>?,
      screencastAnswer: Pair<String, String>?,
      videoPitchAnswer: Pair<String, String>?,
      isSent: Boolean,
      isCorrect: Boolean?,
      date: Long,
    ) -> T,
  ): Query<T> = GetUserAnswersQuery(attemptId, courseElementId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getBoolean(3),
      cursor.getString(4)?.let { DbUserAnswerAdapter.areaAnswerAdapter.decode(it) },
      cursor.getString(5)?.let { DbUserAnswerAdapter.multichoiceAnswerAdapter.decode(it) },
      cursor.getString(6)?.let { DbUserAnswerAdapter.linkerAnswerAdapter.decode(it) },
      cursor.getString(7)?.let { DbUserAnswerAdapter.orderAnswerAdapter.decode(it) },
      cursor.getString(8)?.let { DbUserAnswerAdapter.gapsAnswerAdapter.decode(it) },
      cursor.getString(9),
      cursor.getString(10)?.let { DbUserAnswerAdapter.openAttachmentsAnswerAdapter.decode(it) },
      cursor.getString(11)?.let { DbUserAnswerAdapter.screencastAnswerAdapter.decode(it) },
      cursor.getString(12)?.let { DbUserAnswerAdapter.videoPitchAnswerAdapter.decode(it) },
      cursor.getBoolean(13)!!,
      cursor.getBoolean(14),
      cursor.getLong(15)!!
    )
  }

  /**
   * Builds a DbUserAnswer for each row by passing the constructor as the mapper to the generic
   * overload.
   */
  public fun getUserAnswers(attemptId: String, courseElementId: Collection<String>):
      Query<DbUserAnswer> = getUserAnswers(attemptId, courseElementId) { attemptId_,
      courseElementId_, isPollAnswer, trueFalseAnswer, areaAnswer, multichoiceAnswer, linkerAnswer,
      orderAnswer, gapsAnswer, openTextAnswer, openAttachmentsAnswer, screencastAnswer,
      videoPitchAnswer, isSent, isCorrect, date ->
    DbUserAnswer(
      attemptId_,
      courseElementId_,
      isPollAnswer,
      trueFalseAnswer,
      areaAnswer,
      multichoiceAnswer,
      linkerAnswer,
      orderAnswer,
      gapsAnswer,
      openTextAnswer,
      openAttachmentsAnswer,
      screencastAnswer,
      videoPitchAnswer,
      isSent,
      isCorrect,
      date
    )
  }

  /**
   * Removes every answer stored for the attempt; no row matching is not an error.
   */
  public fun deleteUserAnswers(attemptId: String) {
    driver.execute(-661417901,
        """DELETE FROM DbUserAnswer WHERE attemptId = ?""", 1) {
          bindString(0, attemptId)
        }
    // The emitted table name matches the one GetUserAnswersQuery registers on, so its listeners
    // are told to refresh.
    notifyQueries(-661417901) { emit ->
      emit("DbUserAnswer")
    }
  }

  /**
   * Null structured fields are bound as SQL NULL instead of being encoded.
   */
  public fun insert(answer: DbUserAnswer): Unit {
    // OR REPLACE makes a row that breaks a unique constraint overwrite the stored one instead of
    // failing the insert.
    driver.execute(1285685861, """
        |INSERT OR REPLACE INTO DbUserAnswer(
        |    attemptId,
        |    courseElementId,
        |    isPollAnswer,
        |    trueFalseAnswer,
        |    areaAnswer,
        |    multichoiceAnswer,
        |    linkerAnswer,
        |    orderAnswer,
        |    gapsAnswer,
        |    openTextAnswer,
        |    openAttachmentsAnswer,
        |    videoPitchAnswer,
        |    screencastAnswer,
        |    isSent,
        |    isCorrect,
        |    date
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 16) {
          bindString(0, answer.attemptId)
          bindString(1, answer.courseElementId)
          bindBoolean(2, answer.isPollAnswer)
          bindBoolean(3, answer.trueFalseAnswer)
          // Each encode must be the inverse of the decode used at the same column when reading, or
          // stored answers come back changed.
          bindString(4, answer.areaAnswer?.let { DbUserAnswerAdapter.areaAnswerAdapter.encode(it) })
          bindString(5, answer.multichoiceAnswer?.let { DbUserAnswerAdapter.multichoiceAnswerAdapter.encode(it) })
          bindString(6, answer.linkerAnswer?.let { DbUserAnswerAdapter.linkerAnswerAdapter.encode(it) })
          bindString(7, answer.orderAnswer?.let { DbUserAnswerAdapter.orderAnswerAdapter.encode(it) })
          bindString(8, answer.gapsAnswer?.let { DbUserAnswerAdapter.gapsAnswerAdapter.encode(it) })
          bindString(9, answer.openTextAnswer)
          bindString(10, answer.openAttachmentsAnswer?.let { DbUserAnswerAdapter.openAttachmentsAnswerAdapter.encode(it) })
          // Bind positions follow the INSERT column list, which puts videoPitchAnswer before
          // screencastAnswer, unlike the SELECT order.
          bindString(11, answer.videoPitchAnswer?.let { DbUserAnswerAdapter.videoPitchAnswerAdapter.encode(it) })
          bindString(12, answer.screencastAnswer?.let { DbUserAnswerAdapter.screencastAnswerAdapter.encode(it) })
          bindBoolean(13, answer.isSent)
          bindBoolean(14, answer.isCorrect)
          bindLong(15, answer.date)
        }
    // Same identifier as the statement above; listeners on DbUserAnswer re-query after the write.
    notifyQueries(1285685861) { emit ->
      emit("DbUserAnswer")
    }
  }

  /**
   * A Query whose SQL depends on the size of courseElementId, so it is rebuilt for each execution.
   */
  private inner class GetUserAnswersQuery<out T : Any>(
    public val attemptId: String,
    public val courseElementId: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registration is per table name, so any write that notifies "DbUserAnswer" triggers this
     * query's listeners.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("DbUserAnswer", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbUserAnswer", listener = listener)
    }

    /**
     * Passes a null identifier because the SQL text changes with the list length, so no single
     * cached statement fits.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // For two ids, createArguments gives "(?, ?)", and the query then binds 1 + 2 = 3 arguments.
      val courseElementIdIndexes = createArguments(count = courseElementId.size)
      return driver.executeQuery(null, """SELECT DbUserAnswer.attemptId, DbUserAnswer.courseElementId, DbUserAnswer.isPollAnswer, DbUserAnswer.trueFalseAnswer, DbUserAnswer.areaAnswer, DbUserAnswer.multichoiceAnswer, DbUserAnswer.linkerAnswer, DbUserAnswer.orderAnswer, DbUserAnswer.gapsAnswer, DbUserAnswer.openTextAnswer, DbUserAnswer.openAttachmentsAnswer, DbUserAnswer.screencastAnswer, DbUserAnswer.videoPitchAnswer, DbUserAnswer.isSent, DbUserAnswer.isCorrect, DbUserAnswer.date FROM DbUserAnswer WHERE attemptId = ? AND courseElementId IN $courseElementIdIndexes""",
          mapper, 1 + courseElementId.size) {
            // attemptId takes slot 0; the ids fill slots 1 onward in iteration order, e.g. ["a",
            // "b"] binds "a" at 1 and "b" at 2.
            bindString(0, attemptId)
            courseElementId.forEachIndexed { index, courseElementId_ ->
              bindString(1 + index, courseElementId_)
            }
          }
    }

    override fun toString(): String = "UserAnswer.sq:getUserAnswers"
  }
}
