package com.m360.mobile.attempt.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Fields with defaults may be absent from the JSON and take the default; _id, modifiedAt,
 * contextKey and options have none, so decoding fails without them.
 */
@Serializable
data class ApiAttempt(
    val _id: String,
    val modifiedAt: String,
    val author: String = "",
    val contextKey: ApiAttemptContext,
    val options: ApiAttemptOptions,
    val course: String = "",
    val subsetElements: List<ElementSummary> = emptyList(),
    val progress: Int? = null,
    val globalTime: Long? = null,
    val lastPlayedElement: String? = null,
    val responses: List<Response> = emptyList(),
    val result: Result? = null,
    val lang: String = "",
    val completedAt: String? = null,
    val rusticiEngine: RusticiEngine? = null,
    val trainingName: String? = null,
) {

    /**
     * Constant names are matched verbatim against the serialized strings, so renaming one breaks
     * decoding of that value.
     */
    enum class Result {
        retry,
        failed,
        wait,
        success,
        programEnded,
    }

    @Serializable
    data class ElementSummary(
        val _id: String,
        val collection: String,
        val name: String? = null,
    )

    /**
     * A response to a question; the concrete type is told apart by the `qtype` field.
     */
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        /**
         * Every response subtype must supply these three; success is nullable because an answer
         * may carry no verdict.
         */
        abstract val poll: String
        abstract val question: String
        abstract val success: Boolean?
    }

}
