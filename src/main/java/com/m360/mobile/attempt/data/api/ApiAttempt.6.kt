package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
class ApiAttempt(
    val playableId: String,
    val status: String,
) {
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        abstract val question: String
        abstract val success: Boolean?
        abstract val poll: String?

        @Serializable
        data class OpenAnswer(
            val text: String? = null,
            val medias: List<String> = emptyList(),
        )

        /**
         * This name is matched against the "qtype" field to pick this subclass when decoding a
         * Response.
         */
        @SerialName("questionOpen")
        @Serializable
        data class Open(
            override val question: String,
            override val success: Boolean? = null,
            val self: OpenAnswer,
        ) : Response() {
            // Declared as a body property with a private setter, so it is absent from the
            // constructor; kotlinx.serialization still reads it from JSON when present, otherwise
            // it stays null.
            override var poll: String? = null
                private set
        }
    }
}
