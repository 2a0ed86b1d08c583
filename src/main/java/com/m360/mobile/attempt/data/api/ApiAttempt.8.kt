package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
data class ApiAttempt(
    @SerialName("attemptId") val id: String,
    val step: ApiAttemptStep,
    val training: ApiAttemptTraining,
) {
    @Serializable
    data class ApiAttemptStep(
        @SerialName("id") val id: String,
        val name: String,
        @SerialName("completionData") val learningSessionV2: ApiAttemptLearnerSession?,
    )

    @Serializable
    data class ApiAttemptTraining(
        val id: String,
        val category: Category,
    )

    @Serializable
    data class ApiAttemptLearnerSession(
        @SerialName("learnerSessionId") val id: String,
        @SerialName("categoryId") val trainingId: String?,
        val status: LearnerSession.Status,
        val operationalCert: LearnerSession.OperationalCertificate?,
        val evaluation: LearnerSession.Evaluation?,
        val responses: List<Response>,
    )

    // The concrete response type is selected by the "qtype" field of the payload.
    @Serializable
    @JsonClassDiscriminator("qtype")
    sealed class Response {
        /**
         * Each subtype fills exactly one of poll or question, which tells callers the kind without
         * a type check.
         */
        abstract val poll: String?
        abstract val question: String?
        abstract val success: Boolean?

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
         * The "qtype" value that selects this subtype; a payload whose qtype matches neither name
         * fails to decode.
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

        @Serializable
        data class OpenAnswer(
            val open: String?,
        )
    }
}
