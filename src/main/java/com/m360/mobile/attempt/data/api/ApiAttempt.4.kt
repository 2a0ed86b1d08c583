package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Keys missing from the JSON take the defaults below, with difficulty falling back to 0.5.
 * "niveau" has no default, so a payload without it fails to decode.
 */
@Serializable
internal data class ApiAttempt(
    @SerialName("id") val id: Long? = null,
    @SerialName("idtype") val idType: String? = null,
    @SerialName("niveau") val chapterId: Int,
    @SerialName("difficulty") val difficulty: Float = .5f,
    @SerialName("dateDebut") val beginningDate: String? = null,
    @SerialName("dateFin") val endingDate: String? = null,
    @SerialName("score") val score: Float? = null,
    @SerialName("isSerie") val isSeries: Boolean = false,
    @SerialName("questions") val attemptQuestions: List<Question>? = null,
    @SerialName("references") val attemptReferences: List<Reference>? = null,
) {

    /**
     * The "qtype" field picks the subclass by its SerialName, either "questionGap" or
     * "questionBongo". Any other value fails to decode, so a new question type needs its own
     * subclass here.
     */
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        abstract val question: String
        abstract val success: Boolean?
        abstract var poll: String?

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
    }
}
