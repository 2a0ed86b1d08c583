package com.m360.mobile.database.util

import app.cash.sqldelight.ColumnAdapter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The names the column adapters are bound under in Koin.
 */
enum class ColumnAdapterType { ID_SET, STRING_SET, STRING_LIST, STRING_PAIR }

private val stringList = ListSerializer(String.serializer())

/**
 * Ids joined by commas, which ids never hold; the empty set is the empty string.
 */
class DbIdStringSetAdapter : ColumnAdapter<Set<String>, String> {
    // Example: "a,b,a" decodes to {a, b}. The empty string is checked first because split would
    // otherwise give a set holding one empty id.
    override fun decode(databaseValue: String): Set<String> =
        if (databaseValue.isEmpty()) emptySet() else databaseValue.split(',').toSet()

    override fun encode(value: Set<String>): String = value.joinToString(",")
}

/**
 * Any strings, as a JSON array.
 */
class DbStringSetAdapter : ColumnAdapter<Set<String>, String> {
    /**
     * Duplicates in the stored array collapse. Anything but a JSON array of strings makes decoding
     * throw.
     */
    override fun decode(databaseValue: String): Set<String> = Json.decodeFromString(stringList, databaseValue).toSet()

    /**
     * Elements are written in the set's iteration order.
     */
    override fun encode(value: Set<String>): String = Json.encodeToString(stringList, value.toList())
}

/**
 * Any strings, in order and with duplicates, as a JSON array.
 */
class DbStringListAdapter : ColumnAdapter<List<String>, String> {
    override fun decode(databaseValue: String): List<String> = Json.decodeFromString(stringList, databaseValue)

    override fun encode(value: List<String>): String = Json.encodeToString(stringList, value)
}

/**
 * A pair of strings, as a JSON array of two.
 */
class DbStringPairAdapter : ColumnAdapter<Pair<String, String>, String> {
    /**
     * Elements past the second are dropped; an array of fewer than two throws
     * IndexOutOfBoundsException.
     */
    override fun decode(databaseValue: String): Pair<String, String> =
        Json.decodeFromString(stringList, databaseValue).let { (first, second) -> first to second }

    /**
     * Example: ("a", "b") is stored as ["a","b"].
     */
    override fun encode(value: Pair<String, String>): String = Json.encodeToString(stringList, value.toList())
}
