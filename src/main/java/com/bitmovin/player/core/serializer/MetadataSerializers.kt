/*
 * Gives each metadata type a named KSerializer. Most objects forward to the type's generated
 * serializer. Three ID3 frame types are copied through surrogate classes whose @SerialName is the
 * frame's qualified name, and are rebuilt through the frame's constructor on reading. Bitmaps,
 * which have no generated serializer, are written as one Base64 string of their PNG encoding.
 */
package com.bitmovin.player.core.serializer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.daterange.DateRangeMetadata
import com.bitmovin.player.api.metadata.emsg.EventMessage
import com.bitmovin.player.api.metadata.id3.ApicFrame
import com.bitmovin.player.api.metadata.id3.BinaryFrame
import com.bitmovin.player.api.metadata.id3.ChapterFrame
import com.bitmovin.player.api.metadata.id3.ChapterTocFrame
import com.bitmovin.player.api.metadata.id3.CommentFrame
import com.bitmovin.player.api.metadata.id3.GeobFrame
import com.bitmovin.player.api.metadata.id3.PrivFrame
import com.bitmovin.player.api.metadata.id3.TextInformationFrame
import com.bitmovin.player.api.metadata.id3.UrlLinkFrame
import com.bitmovin.player.api.metadata.scte.ScteMessage
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The serializers of the metadata types that the registry (core/serialization) names, one per type.

internal object MetadataSerializer : KSerializer<Metadata> by Metadata.serializer()
/**
 * These objects add nothing to the generated serializers; only the surrogate-based ones below
 * change how a type is written.
 */
internal object DateRangeMetadataSerializer : KSerializer<DateRangeMetadata> by DateRangeMetadata.serializer()
internal object EventMessageSerializer : KSerializer<EventMessage> by EventMessage.serializer()
internal object ScteMessageSerializer : KSerializer<ScteMessage> by ScteMessage.serializer()
internal object ApicFrameSerializer : KSerializer<ApicFrame> by ApicFrame.serializer()
internal object ChapterFrameSerializer : KSerializer<ChapterFrame> by ChapterFrame.serializer()
internal object ChapterTocFrameSerializer : KSerializer<ChapterTocFrame> by ChapterTocFrame.serializer()
internal object CommentFrameSerializer : KSerializer<CommentFrame> by CommentFrame.serializer()
internal object GeobFrameSerializer : KSerializer<GeobFrame> by GeobFrame.serializer()
internal object PrivFrameSerializer : KSerializer<PrivFrame> by PrivFrame.serializer()

// The frames whose id is a constructor argument, not a property of their own.
@Serializable
@SerialName("com.bitmovin.player.api.metadata.id3.BinaryFrame")
internal class BinaryFrameSurrogate(val id: String, val data: ByteArray)

/**
 * The payload is a ByteArray, so it is written as a list of byte values. Reading passes the id and
 * data straight back to the BinaryFrame constructor.
 */
internal object BinaryFrameSerializer : SurrogateSerializer<BinaryFrame, BinaryFrameSurrogate>(
    BinaryFrameSurrogate.serializer(),
    { BinaryFrameSurrogate(it.id, it.data) },
    { BinaryFrame(it.id, it.data) },
)

/**
 * description is nullable without a default, so the key is required by the generated descriptor,
 * though its value may be null.
 */
@Serializable
@SerialName("com.bitmovin.player.api.metadata.id3.TextInformationFrame")
internal class TextInformationFrameSurrogate(val id: String, val description: String?, val value: String)

/**
 * A round trip keeps id, description and value. Any other frame state comes from the
 * TextInformationFrame constructor.
 */
internal object TextInformationFrameSerializer :
    SurrogateSerializer<TextInformationFrame, TextInformationFrameSurrogate>(
        TextInformationFrameSurrogate.serializer(),
        { TextInformationFrameSurrogate(it.id, it.description, it.value) },
        { TextInformationFrame(it.id, it.description, it.value) },
    )

/**
 * As with text frames, description is nullable but required, and url is the frame's link text.
 */
@Serializable
@SerialName("com.bitmovin.player.api.metadata.id3.UrlLinkFrame")
internal class UrlLinkFrameSurrogate(val id: String, val description: String?, val url: String)

/**
 * Reading rebuilds the frame from the same three values, in the constructor's order: id,
 * description, url.
 */
internal object UrlLinkFrameSerializer : SurrogateSerializer<UrlLinkFrame, UrlLinkFrameSurrogate>(
    UrlLinkFrameSurrogate.serializer(),
    { UrlLinkFrameSurrogate(it.id, it.description, it.url) },
    { UrlLinkFrame(it.id, it.description, it.url) },
)

/** A [Bitmap] as its PNG, in Base64. */
internal object BitmapSerializer : KSerializer<Bitmap> {
    // A primitive string descriptor, so a Bitmap field appears in JSON as one string, not as an
    // object.
    override val descriptor = PrimitiveSerialDescriptor("android.graphics.Bitmap", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Bitmap) {
        // PNG is lossless, so the quality argument of 100 is ignored by the compressor. The whole
        // image is encoded into memory.
        val png = ByteArrayOutputStream().also { value.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The basic Base64 encoder adds no line breaks, so the string is one unbroken token.
        encoder.encodeString(Base64.getEncoder().encodeToString(png.toByteArray()))
    }

    // Base64 decoding throws IllegalArgumentException on a string that is not valid Base64. The
    // decoded bytes are handed to BitmapFactory whole, from offset 0.
    override fun deserialize(decoder: Decoder): Bitmap =
        Base64.getDecoder().decode(decoder.decodeString()).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
