package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.Metadata as Media3Metadata
import com.bitmovin.media3.exoplayer.hls.playlist.ScteTag
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.core.util.Id3MetadataConverter

/** The engine's ID3 frames as the API's metadata starting at [startTime] seconds. */
internal fun Media3Metadata.convertId3Metadata(startTime: Double): Metadata =
    Id3MetadataConverter.convertId3Metadata(this, startTime)

/** The engine's event messages as the API's metadata starting at [startTime] seconds. */
internal fun Media3Metadata.convertEventMessages(startTime: Double): Metadata =
    Id3MetadataConverter.convertEventMessages(this, startTime)

/** The tags at or after [timeUs] (the window's start): earlier ones cannot be played. */
internal fun List<ScteTag>.filterScteTags(timeUs: Long): List<ScteTag> = filter { it.timeUs >= timeUs }

/** The tags not in [seenTags], as metadata. */
internal fun List<ScteTag>.filterNewMetadata(seenTags: Set<ScteTag>): List<Metadata> =
    filterNot { it in seenTags }.map(Id3MetadataConverter::convertScteMetadata)
