/*
 * Stores OfflineContent through DbOfflineContentQueries. The type is kept as its enum name, and
 * the dependency map and the ids of downloadedBy are kept as JSON text. save writes what get reads
 * back: the name returns through valueOf and the JSON through decodeFromString.
 */
package com.m360.mobile.database.offline

import com.m360.mobile.database.M360Database
import com.m360.mobile.offline.core.entity.OfflineContent
import com.m360.mobile.offline.data.database.OfflineContentDao
import com.m360.mobile.util.toId
import kotlinx.serialization.json.Json

/**
 * The OfflineContentDao over the app's SQLite database; dependencies and users are kept as JSON.
 */
class SqlDelightOfflineContentDao(private val database: M360Database) : OfflineContentDao {

    /**
     * An unknown type name makes valueOf throw IllegalArgumentException, and malformed JSON makes
     * the decoder throw; neither is caught here.
     */
    override fun get(id: String): OfflineContent? = database.offlineContentQueries.get(id) { type, dependencies, downloadedBy ->
        OfflineContent(
            id = id,
            type = OfflineContent.Type.valueOf(type),
            dependencies = Json.decodeFromString<Map<OfflineContent.Type, List<String>>>(dependencies),
            downloadedBy = Json.decodeFromString<List<String>>(downloadedBy).map { it.toId() },
        )
    }

    /**
     * The dependency map becomes a JSON object keyed by the Type names, and downloadedBy becomes
     * an array of raw id strings.
     */
    override fun save(content: OfflineContent) = database.offlineContentQueries.insert(
        content.id,
        content.type.name,
        Json.encodeToString(content.dependencies),
        Json.encodeToString(content.downloadedBy.map { it.raw }),
    )

    override fun delete(id: String) = database.offlineContentQueries.delete(id)
}
