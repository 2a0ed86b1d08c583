/*
 * Runs hand-written SQL on the DbOfflineContent table through the SqlDriver: a read by id, an
 * upsert and a delete. Each row is an id plus three text columns. get hands these columns to a
 * mapper supplied by the caller.
 */
package com.m360.mobile.database.offline

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * The queries of the DbOfflineContent table.
 */
class DbOfflineContentQueries(driver: SqlDriver) : TransacterImpl(driver) {

    /**
     * Only the first row is read, and the result is null when there is none. The !! assumes none
     * of the three columns is NULL; a NULL throws NullPointerException.
     */
    fun <T : Any> get(id: String, mapper: (type: String, dependencies: String, downloadedBy: String) -> T): T? =
        driver.executeQuery(null, "SELECT type, dependencies, downloadedBy FROM DbOfflineContent WHERE id = ?", { cursor ->
            QueryResult.Value(if (cursor.next().value) mapper(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getString(2)!!) else null)
        }, 1) { bindString(0, id) }.value

    fun insert(id: String, type: String, dependencies: String, downloadedBy: String) {
        // OR REPLACE swaps out a row that conflicts on a unique key instead of failing. Bind
        // indexes start at 0 and follow the placeholders in order.
        driver.execute(null, "INSERT OR REPLACE INTO DbOfflineContent(id, type, dependencies, downloadedBy) VALUES (?, ?, ?, ?)", 4) {
            bindString(0, id)
            bindString(1, type)
            bindString(2, dependencies)
            bindString(3, downloadedBy)
        }
    }

    fun delete(id: String) {
        // An id with no row deletes nothing.
        driver.execute(null, "DELETE FROM DbOfflineContent WHERE id = ?", 1) { bindString(0, id) }
    }
}
