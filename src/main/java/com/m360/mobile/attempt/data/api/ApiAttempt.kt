package com.m360.mobile.attempt.data.api

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the payload; _id, modifiedAt, contextKey and options
 * have none, so decoding fails when any of them is missing.
 */
@Serializable
data class ApiAttempt(
    val _id: String,
    val modifiedAt: String,
    val author: String = "",
    val contextKey: ApiAttemptContext,
    val options: ApiAttemptOptions,
    val course: String = "",
    val subsetElements: List<ElementSummary> = listOf(),
    val progress: Int? = null,
    val globalTime: Long?= null,
    val lastPlayedElement: String? = null,
    val responses: List<Response> = emptyList(),
    val result: Result? = null,
    val lang: String = "",
    val completedAt: String? = null,
    val rusticiEngine: RusticiEngine? = null,
    val trainingName: String? = null,
) {
    /**
     * Constant names are lowercase so they match the serialized strings as written.
     */
    enum class Result {
        retry,

        failed,

        wait,

        success,

        programEnded,

    }
}
