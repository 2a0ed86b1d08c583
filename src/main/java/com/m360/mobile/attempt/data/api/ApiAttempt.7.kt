package com.m360.mobile.attempt.data.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// The response variants nested in ApiAttempt carry the question, the optional success flag,
// the list of self values and the poll.
@Serializable
data class ApiAttempt(
    val id: String,
    val isFinished: Boolean,
    val status: String,
) {
    /**
     * The "qtype" field picks the subclass by its SerialName, so JSON without a matching "qtype"
     * value fails to decode.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        abstract val poll: String?
        abstract val question: String?
        abstract val success: Boolean?

        @Serializable
        @SerialName("questionOrder")
        data class Order(
            override val question: String,
            override val success: Boolean? = null,
            val self: List<Int>,
        ) : Response() {
            // Order has no poll in its JSON, so it stays null; the private setter keeps it
            // read-only outside.
            override var poll: String? = null
                private set
        }

        @Serializable
        @SerialName("questionPollMC")
        data class PollMultipleChoices(
            override val poll: String,
            override val success: Boolean? = null,
            val self: List<Int>,
        ) : Response() {
            /**
             * A poll variant carries no question, so this stays null and only the class itself can
             * set it.
             */
            override var question: String? = null
                private set
        }
    }
}
