package com.m360.mobile.attempt.data.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The timestamp is in epoch milliseconds, and elapsedTimeMs is a duration rather than a point in
 * time.
 */
@Serializable
data class ApiAttempt(
    val id: String,
    val quizId: String,
    val timestamp: EpochTimestampMs,
    val elapsedTimeMs: Long,
    val score: Int,
    val responses: List<Response>,
) {
    /**
     * The "qtype" field selects the subclass by its SerialName; a JSON response with an unknown or
     * missing qtype fails to decode.
     */
    @Serializable @OptIn(ExperimentalSerializationApi::class) @JsonClassDiscriminator("qtype")
    sealed class Response {

        abstract val question: String
        abstract val poll: String?
        abstract val success: Boolean?

        @Serializable @SerialName("questionTF")
        data class TrueFalse(
            override val question: String,
            override val success: Boolean? = null,
            val self: Boolean,
        ) : Response() {
            // Only filled in when decoded; not part of equals/hashCode/toString/copy.
            override var poll: String? = null
                // The private setter keeps callers from assigning poll; only decoding sets it, so
                // a response built in code always has a null poll.
                private set
        }

        @Serializable @SerialName("questionSingleSelection")
        data class SingleSelection(
            override val question: String,
            override val success: Boolean? = null,
            val self: List<Int>,
        ) : Response() {
            // Only filled in when decoded; not part of equals/hashCode/toString/copy.
            override var poll: String? = null
                private set
        }

    }
}
