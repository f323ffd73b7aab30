package com.bitmovin.player.core.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [T] that the serialization plugin can't serialize itself as its @Serializable stand-in
 * [S], whose serial name (written under jvmType) names [T].
 */
internal open class SurrogateSerializer<T, S>(
    private val surrogate: KSerializer<S>,
    private val toSurrogate: (T) -> S,
    private val fromSurrogate: (S) -> T,
) : KSerializer<T> {
    override val descriptor = surrogate.descriptor

    override fun serialize(encoder: Encoder, value: T) =
        encoder.encodeSerializableValue(surrogate, toSurrogate(value))

    override fun deserialize(decoder: Decoder): T = fromSurrogate(decoder.decodeSerializableValue(surrogate))
}
