package com.m360.mobile.attempt.data.api

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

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

    @Serializable
    data class ElementSummary(
        val _id: String,
        val collection: String,
        val name: String? = null,
    )

    @Serializable
    data class RusticiEngine(
        val registrationId: String,
        )

    /**
     * A response to a question; the "qtype" field picks the subclass by its SerialName, and a
     * payload whose qtype matches none of them fails to decode.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        /**
         * Each subtype fills exactly one of poll or question, which tells callers the kind without
         * a type check; success is nullable because an answer may carry no verdict.
         */
        abstract val poll: String?
        abstract val question: String?
        abstract val success: Boolean?

        /**
         * The answer of the open kinds: an open question's text and medias, or a screencast's and
         * a poll's "open" text.
         */
        @Serializable
        data class OpenAnswer(
            val text: String? = null,
            val medias: List<String> = emptyList(),
            val open: String? = null,
        )

        @Serializable
        @SerialName("questionVideoPitch")
        data class VideoPitch(
            override val question: String,
            override val success: Boolean? = null,
            val self: OpenAnswer,
        ) : Response() {
            // Serialized, but kept out of equals, hashCode, toString and copy
            override var poll: String? = null
        }

        @Serializable
        @SerialName("questionArea")
        data class Area(
            override val question: String,
            override val success: Boolean? = null,
            val self: Point,
        ) : Response() {
            // Declared in the body, not the constructor, so poll starts null on every decoded Area
            // and is set afterwards.
            override var poll: String? = null

            @Serializable
            data class Point(val x: Float, val y: Float)
        }

        @Serializable
        @SerialName("questionGap")
        data class FillTheGaps(
            override val question: String,
            override val success: Boolean? = null,
            val self: List<String>,
        ) : Response() {
            // Serialized, but kept out of the constructor and so out of equals, hashCode and copy.
            override var poll: String? = null
        }

        @Serializable
        @SerialName("questionBongo")
        data class Bongo(
            override val question: String,
            override val success: Boolean? = null,
        ) : Response() {
            // Serialized, but kept out of the constructor and so out of equals, hashCode and copy.
            override var poll: String? = null
        }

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

        @SerialName("questionPollOpen")
        @Serializable
        data class PollOpen(
            override val poll: String,
            override val success: Boolean? = null,
            val self: OpenAnswer,
        ) : Response() {
            // Not a constructor parameter, so kotlinx.serialization never reads it from the
            // payload; a poll-open response always reports no question.
            override val question: String? = null
        }

        /**
         * The "qtype" value that selects this subtype.
         */
        @SerialName("questionScreencastDemo")
        @Serializable
        data class Screencast(
            override val question: String,
            override val success: Boolean? = null,
            val self: OpenAnswer,
        ) : Response() {
            /**
             * Not a constructor parameter, so a screencast response always reports no poll; only
             * the question identifies it.
             */
            override val poll: String? = null
        }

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

/**
 * The context an attempt was played in; decoding needs nothing of it yet.
 */
@Serializable
class ApiAttemptContext

/**
 * The options an attempt was played with; decoding needs nothing of them yet.
 */
@Serializable
class ApiAttemptOptions
