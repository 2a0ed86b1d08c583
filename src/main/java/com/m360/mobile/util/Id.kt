package com.m360.mobile.util

/**
 * The raw id of an entity of type [T].
 */
data class Id<out T>(val raw: String) {
    override fun toString(): String = raw
}

fun <T> String.toId(): Id<T> = Id(this)
