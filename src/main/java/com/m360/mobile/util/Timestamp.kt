/*
 * A point in time in milliseconds, ordered by its value and written to JSON as a bare number.
 */
package com.m360.mobile.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A point in time, in milliseconds since the epoch; in JSON, those milliseconds.
 */
@Serializable(with = TimestampSerializer::class)
data class Timestamp(val milliseconds: Long) : Comparable<Timestamp> {
    /**
     * Orders by milliseconds, so sorting puts 1000 before 2000, oldest first.
     */
    override fun compareTo(other: Timestamp): Int = milliseconds.compareTo(other.milliseconds)

    companion object {
        // Reads the device's wall clock, which can jump when the clock is changed.
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}

object TimestampSerializer : KSerializer<Timestamp> {
    override val descriptor = PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.LONG)
    /**
     * Writes only the number, so Timestamp(1500) becomes 1500, not an object.
     */
    override fun serialize(encoder: Encoder, value: Timestamp) = encoder.encodeLong(value.milliseconds)
    override fun deserialize(decoder: Decoder) = Timestamp(decoder.decodeLong())
}
