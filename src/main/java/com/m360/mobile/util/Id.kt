/*
 * A typed string id, written to and read from JSON as a bare string.
 */
package com.m360.mobile.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The raw id of an entity of type [T]; in JSON, the raw id.
 */
@Serializable(with = IdSerializer::class)
data class Id<out T>(val raw: String) {
    /**
     * This way a string template prints just the raw id.
     */
    override fun toString(): String = raw
}

/**
 * The type argument comes from the expected type.
 */
fun <T> String.toId(): Id<T> = Id(this)

object IdSerializer : KSerializer<Id<*>> {
    override val descriptor = PrimitiveSerialDescriptor("Id", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Id<*>) = encoder.encodeString(value.raw)
    // The type argument isn't checked at runtime, so this one serializer serves every Id<T>.
    override fun deserialize(decoder: Decoder): Id<*> = Id<Any>(decoder.decodeString())
}
