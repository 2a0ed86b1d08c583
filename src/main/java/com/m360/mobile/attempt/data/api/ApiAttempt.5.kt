package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
data class ApiAttempt(
    val id: Int,
    val self: String,
) {
    /**
     * The "qtype" JSON field picks the subclass: "questionMC" decodes to MultipleChoices and
     * "questionLinker" to Linker.
     */
    @Serializable
    @JsonClassDiscriminator(discriminator = "qtype")
    sealed class Response {
        abstract val question: String
        /**
         * Null when the payload omits it, because both subclasses default it to null.
         */
        abstract val success: Boolean?
        abstract val poll: String?

        @Serializable
        @SerialName("questionMC")
        data class MultipleChoices(
            override val question: String,
            override val success: Boolean? = null,
            val self: List<Int>,
        ) : Response() {
            // Only filled in when the response is decoded.
            override var poll: String? = null
                // Callers cannot set poll, but the serializer still writes it because it is a body
                // property with a backing field.
                private set
        }

        @Serializable
        @SerialName("questionLinker")
        data class Linker(
            override val question: String,
            override val success: Boolean? = null,
            val self: List<Int>,
        ) : Response() {
            // Only filled in when the response is decoded.
            override var poll: String? = null
                private set
        }
    }
}
