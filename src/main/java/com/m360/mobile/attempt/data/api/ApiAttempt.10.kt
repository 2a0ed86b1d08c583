package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Every field but id, program and sequence has a default, so payloads that leave them out still
 * decode.
 */
@Serializable
data class ApiAttempt(
    val id: String,
    val program: String,
    val sequence: String,
    val score: Double? = null,
    val scoreScale: Float? = null,
    val questions: List<ApiQuestion>? = null,
    val responses: List<Response>? = null,
    val validations: List<Validation>? = null,
    val engine: Engine? = null,
    val proxies: Map<String, String> = emptyMap(),
    val rusticiEngine: RusticiEngine? = null,
) {

    /**
     * The "qtype" JSON field picks the subtype by its SerialName. A value with no matching subtype
     * fails to decode.
     */
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        /**
         * Every subtype must override these, so code holding a plain Response can read the
         * question, success and poll without knowing the concrete type.
         */
        abstract val question: String
        abstract val success: Boolean?
        abstract val poll: String?

        @SerialName("questionVideoPitch")
        @Serializable data class VideoPitch(
            override val question: String,
            override val success: Boolean? = null,
            val self: OpenAnswer,
        ) : Response() {
            // Serialized, but kept out of equals, hashCode, toString and copy
            override var poll: String? = null
        }

    }

    enum class Result {
        retry, failed, wait, success, programEnded
    }

    @Serializable
    data class RusticiEngine(
        val registrationId: String,
        )
}
