/*
 * Declares the storage of offline contents: read and delete by id, save a whole content.
 */
package com.m360.mobile.offline.data.database

import com.m360.mobile.offline.core.entity.OfflineContent

interface OfflineContentDao {
    fun get(id: String): OfflineContent?
    fun save(content: OfflineContent)
    fun delete(id: String)
}
