/*
 * Turns a Media3 metadata batch into a player or source metadata event. A shared private parser
 * picks the format from the first entry and converts the whole batch with the matching ID3 or EMSG
 * converter. The two public extensions then wrap the resulting pair in their own event type.
 */
package com.bitmovin.player.core.metadata2

import com.bitmovin.media3.common.Metadata as Media3Metadata
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.core.metadata.convertEventMessages
import com.bitmovin.player.core.metadata.convertId3Metadata
import com.bitmovin.media3.extractor.metadata.emsg.EventMessage
import com.bitmovin.media3.extractor.metadata.id3.Id3Frame

private fun Media3Metadata.parseMetadata(timeSeconds: Double): Pair<Metadata, String>? {
    // The type of the first entry decides the metadata format.
    val entry = get(0)
    val metadataFormat: String
    // Any other entry type makes the function return null, so neither public mapper creates an
    // event.
    val metadata = when (entry) {
        is Id3Frame -> {
            metadataFormat = "ID3"
            this.convertId3Metadata(timeSeconds)
        }

        is EventMessage -> {
            metadataFormat = "EMSG"
            this.convertEventMessages(timeSeconds)
        }

        else -> return null
    }

    // The pair order, metadata first and then the format string, matches the destructuring in both
    // public mappers.
    return metadata to metadataFormat
}

fun Media3Metadata.toPlayerMetadataEvent(timeSeconds: Double): PlayerEvent.Metadata? {
    return this.parseMetadata(timeSeconds)?.let { (metadata, metadataFormat) ->
        PlayerEvent.Metadata(metadata, metadataFormat)
    }
}

fun Media3Metadata.toSourceMetadataEvent(timeSeconds: Double): SourceEvent.MetadataParsed? {
    return this.parseMetadata(timeSeconds)?.let { (metadata, metadataFormat) ->
        SourceEvent.MetadataParsed(metadata, metadataFormat)
    }
}
