/*
 * Wraps OfflineContentDao: a missing entry on read becomes a Failure, and stores and deletes pass
 * straight through.
 */
package com.m360.mobile.offline.core.boundary

import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.offline.data.database.OfflineContentDao
import com.m360.mobile.util.Either
import com.m360.mobile.util.Failure
import com.m360.mobile.util.Success

/**
 * The contents kept on the device for offline use.
 */
class OfflineContentRepository(private val offlineContentDao: OfflineContentDao) {

    /**
     * A null from the DAO becomes a NoSuchElementException that names the id.
     */
    fun get(id: String): Either<OfflineContent, Throwable> =
        offlineContentDao.get(id)?.let { Success(it) } ?: Failure(NoSuchElementException("No offline content $id"))

    fun store(content: OfflineContent) = offlineContentDao.save(content)

    fun delete(id: String) = offlineContentDao.delete(id)
}
