package com.bitmovin.player.api.metadata.emsg

import com.bitmovin.player.api.metadata.Metadata
import kotlinx.serialization.Serializable

/**
 * An event message (an emsg box or a DASH event): its scheme, value, duration in ms (null when
 * unknown), id and payload. Messages with equal fields and payload bytes are equal.
 */
@Serializable
class EventMessage(
    val schemeIdUri: String,
    val value: String,
    val durationMs: Long?,
    val id: Long,
    val messageData: ByteArray,
) : Metadata.Entry {
    override fun equals(other: Any?): Boolean = other is EventMessage &&
        schemeIdUri == other.schemeIdUri && value == other.value && durationMs == other.durationMs &&
        id == other.id && messageData.contentEquals(other.messageData)

    override fun hashCode(): Int = listOf(schemeIdUri, value, durationMs, id, messageData.contentHashCode()).hashCode()
}
