/*
 * Maps a period's video track group to the player's VideoQuality list.
 * DefaultVideoQualityTranslator asks mediaFormatFilter about each format by its index in the
 * group. It reports each rejected format through deficiencyService and converts the rest with
 * toVideoQuality.
 */
package com.bitmovin.player.core.video

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.core.loader.toTrackList
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.track.TrackSelectionPredicate

/** The video qualities of a period's video group. */
internal interface VideoQualityTranslator {
    fun translate(trackGroup: TrackGroup, mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): List<VideoQuality>
}

/**
 * Each format that [mediaFormatFilter] accepts becomes a quality, labelled by its height ("720p"),
 * else by its bitrate ("500kbps"); the others are reported as filtered.
 */
internal class DefaultVideoQualityTranslator(
    private val mediaFormatFilter: TrackSelectionPredicate,
    private val deficiencyService: DeficiencyService,
) : VideoQualityTranslator {
    /**
     * The index handed to the filter is the format's position in the result of toTrackList, and
     * the filter treats it as a track index in trackGroup.
     */
    override fun translate(
        trackGroup: TrackGroup,
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    ): List<VideoQuality> = trackGroup.toTrackList().filterIndexed { index, format ->
        mediaFormatFilter.accept(mappedTrackInfo, trackGroup, index).also { allowed ->
            if (!allowed) {
                // Sent once per rejected format on every call, so translating the same group twice
                // warns twice.
                deficiencyService.emit(
                    SourceEvent.Warning(
                        SourceWarningCode.MediaFiltered,
                        "The video quality with ID ${format.id}, codecs ${format.codecs} and bitrate ${format.bitrate} was filtered out of the source",
                    ),
                )
            }
        }
    }.map { it.toVideoQuality() }
}

/**
 * A format without an id gets a random UUID, new on each call. For labels, height 720 gives
 * "720p"; with no height, bitrate 1500000 gives "1500kbps", and integer division drops any
 * remainder.
 */
private fun Format.toVideoQuality() = VideoQuality(
    id = id ?: java.util.UUID.randomUUID().toString(),
    label = if (height != Format.NO_VALUE) "${height}p" else "${bitrate / 1000}kbps",
    bitrate = bitrate,
    codec = codecs,
    width = width,
    height = height,
)
