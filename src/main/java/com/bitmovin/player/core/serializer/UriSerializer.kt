/*
 * Writes an Android Uri as its toString form and reads it back with Uri.parse.
 */
package com.bitmovin.player.core.serializer

import android.net.Uri
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A [Uri] as its string. */
internal object UriSerializer : KSerializer<Uri> {
    /**
     * A primitive string descriptor, so a Uri field appears in JSON as a plain string.
     */
    override val descriptor = PrimitiveSerialDescriptor("android.net.Uri", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Uri) = encoder.encodeString(value.toString())

    /**
     * Uri.parse checks nothing, so any decoded string yields a Uri.
     */
    override fun deserialize(decoder: Decoder): Uri = Uri.parse(decoder.decodeString())
}
