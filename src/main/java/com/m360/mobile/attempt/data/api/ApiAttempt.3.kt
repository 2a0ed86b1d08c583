package com.m360.mobile.attempt.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
internal class ApiAttempt(

        // ----------------
        // ---- Nested ----
        // ----------------
                         ) {

    @Serializable
    @JsonClassDiscriminator("qtype")
    internal sealed class Response {

        abstract val question: String

        abstract val success: Boolean?

        abstract var poll: String?

        @Serializable
        @SerialName("questionArea")
        internal data class Area(
            override val question: String,
            override val success: Boolean? = null,
            val self: Point,
        ) : Response() {
            // Declared in the body, not the constructor, so poll starts null on every decoded Area
            // and is set afterwards.
            override var poll: String? = null

            @Serializable
            internal data class Point(val x: Float, val y: Float)
        }

    }

}
