/*
 * Turns the session's chosen video quality, audio track and quality, and subtitle track into track
 * selection overrides and renderer flags on a parameters builder. The internal apply functions and
 * getAudioTrack hand off unchanged to private set and find functions. Those functions locate the
 * renderer for a track type in the MappedTrackInfo, then the track group and track index, and add
 * a TrackSelectionOverride. Audio groups are found through the TrackFormatMapper and then matched
 * by equality against the mapped groups. An absent subtitle track disables the text renderer
 * instead of adding an override.
 */
package com.bitmovin.player.core.abr

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.common.TrackSelectionOverride
import com.bitmovin.media3.common.TrackSelectionParameters
import com.bitmovin.media3.common.MediaPeriodId
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.core.audio.TrackFormatMapper
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.loader.toTrackList
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.currentPeriodKey
import com.bitmovin.player.core.video.VideoQualityDefaults

/**
 * Returns -1 if no renderer handles [trackType].
 */
private fun findRendererIndex(trackInfo: MappingTrackSelector.MappedTrackInfo, trackType: Int): Int {
    // Renderers are scanned from index 0, so the first renderer of the requested type is returned
    // and any later one of the same type is never used.
    val rendererCount = trackInfo.rendererCount

    for (rendererIndex in 0 until rendererCount) {
        if (trackInfo.getRendererType(rendererIndex) == trackType) {
            return rendererIndex
        }
    }

    return -1
}

/**
 * Returns the audio track group of [trackInfo] equal to [forTrackFormat]; the last match wins.
 */
private fun findAudioTrackGroup(
    trackInfo: MappingTrackSelector.MappedTrackInfo,
    forTrackFormat: TrackGroup,
): TrackGroup? {
    val trackGroup = trackInfo.getTrackGroups(findRendererIndex(trackInfo, C.TRACK_TYPE_AUDIO))
    var audioTrackGroup: TrackGroup? = null

    for (i in 0 until trackGroup.length) {
        val foundTrackGroup = trackGroup.get(i)
        // Kotlin == calls equals, so the mapped group must be equal in content to the mapper's
        // group; it need not be the same instance.
        if (foundTrackGroup == forTrackFormat) {
            audioTrackGroup = trackGroup.get(i)
        }
    }

    return audioTrackGroup
}

/**
 * @param trackOverride track group and track index within track group
 */
private fun toTrackSelectionOverride(trackOverride: TrackIdentifier) =
    TrackSelectionOverride(trackOverride.trackGroup, listOf(trackOverride.trackIndex))

/**
 * Searches the renderer for trackType group by group and track by track, returning the first
 * format whose id equals trackId. For example, with groups [[v1, v2], [v3]], id "v3" gives group
 * 1, index 0. It returns null when no renderer has the type or no id matches.
 */
private fun findTrackIdentifier(
    trackInfo: MappingTrackSelector.MappedTrackInfo,
    trackId: String,
    trackType: Int,
): TrackIdentifier? {
    val rendererIndex = findRendererIndex(trackInfo, trackType)
    if (rendererIndex == -1) return null

    val trackGroup = trackInfo.getTrackGroups(rendererIndex)
    var trackGroupIndex = 0
    var trackIndex: Int

    while (trackGroupIndex < trackGroup.length) {
        trackIndex = 0

        while (trackIndex < trackGroup.get(trackGroupIndex).length) {
            val selectedTrack = trackGroup.get(trackGroupIndex).getFormat(trackIndex)

            if (selectedTrack.id == trackId) {
                return TrackIdentifier(trackGroup.get(trackGroupIndex), trackIndex)
            }
            trackIndex += 1
        }

        trackGroupIndex += 1
    }

    return null
}

private fun resolveTrackIndices(
    trackGroup: TrackGroup,
    qualityId: String,
): List<Int> {
    // "auto" and an id missing from the group both list every track of the group, so the engine
    // selects adaptively within it (an override that lists none plays none of the group).
    if (qualityId == "auto") {
        return List(trackGroup.length) { it }
    }

    // Example: with track ids ["a", "b", "c"], qualityId "b" gives [1] and "x" gives [0, 1, 2].
    return trackGroup
        .toTrackList()
        .indexOfFirst { track ->
            track.id == qualityId
        }
        .takeIf { it != -1 }
        ?.let {
            listOf(it)
        } ?: List(trackGroup.length) { it }
}

/**
 * This function and the two apply functions below delegate unchanged to the private set functions.
 */
internal fun applyVideoQuality(
    parametersBuilder: TrackSelectionParameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    quality: VideoQuality,
) {
    setVideoQuality(parametersBuilder, mappedTrackInfo, quality)
}

internal fun applyAudioQuality(
    parametersBuilder: TrackSelectionParameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    formatMapper: TrackFormatMapper,
    audioTrack: AudioTrack?,
    audioQuality: AudioQuality,
    defaultTrack: AudioTrack?,
) {
    setAudioQuality(parametersBuilder, mappedTrackInfo, formatMapper, audioTrack, audioQuality, defaultTrack)
}

internal fun applySubtitleTrack(
    parametersBuilder: DefaultTrackSelector.Parameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    subtitleTrack: SubtitleTrack?,
) {
    setSubtitleTrack(parametersBuilder, mappedTrackInfo, subtitleTrack)
}

/**
 * Yields the selected audio track of the session's current period only while this media period
 * belongs to the source whose track groups the session holds; otherwise it yields null.
 */
internal fun getAudioTrack(mediaPeriodId: MediaPeriodId, playbackSession: PlaybackSession): AudioTrack? {
    return findAudioTrack(mediaPeriodId, playbackSession)
}

private fun findAudioTrack(
    mediaPeriodId: MediaPeriodId,
    playbackSession: PlaybackSession,
): AudioTrack? {
    // The source id is taken from the period uid, so periods of other sources never match
    // trackGroupPeriodId.
    val sourceId = MediaSourceId.fromUid(mediaPeriodId.periodUid)

    return if (sourceId == playbackSession.trackGroupPeriodId.value) {
        playbackSession.selectedAudio.value.let { it[playbackSession.currentPeriodKey(it)] }?.audioTrack
    } else {
        null
    }
}

private fun setVideoQuality(
    parametersBuilder: TrackSelectionParameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    quality: VideoQuality,
) {
    if (quality == VideoQualityDefaults.AUTO) {
        // No override while the automatic quality is selected
        return
    }

    // A quality id that matches no video format adds nothing, and the selection stays as the base
    // parameters had it.
    findTrackIdentifier(
        mappedTrackInfo,
        quality.id,
        C.TRACK_TYPE_VIDEO,
    )?.let {
        // The override lists only the one matched index, so the video renderer is pinned to that
        // single track.
        parametersBuilder.addOverride(
            toTrackSelectionOverride(
                it,
            ),
        )
    }
}

private fun setAudioQuality(
    parametersBuilder: TrackSelectionParameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    formatMapper: TrackFormatMapper,
    audioTrack: AudioTrack?,
    audioQuality: AudioQuality,
    defaultTrack: AudioTrack?,
) {
    if (audioTrack == null && audioQuality.id == "auto") {
        // No audio track and the automatic quality selected: leave the audio selection as it is
        return
    }

    // The mapper turns the track id into a group, which is then looked up among the audio groups
    // currently mapped; null results if no equal group is mapped.
    val audioTrackGroup = audioTrack?.let {
        findAudioTrackGroup(
            mappedTrackInfo,
            formatMapper.findTrackGroup(it.id),
        )
    }
    val audioTrackGroupForDefault = defaultTrack?.let {
        findAudioTrackGroup(
            mappedTrackInfo,
            formatMapper.findTrackGroup(it.id),
        )
    }
    // Precedence is the selected track's group, then the default track's group, then no override
    // at all. For example, with audioTrack null, quality "q2" and a default track whose group is
    // mapped, the default group receives the override.
    val trackGroup = audioTrackGroup ?: audioTrackGroupForDefault ?: return
    // A quality id found in the group pins that one track; "auto" or an unknown id lists every
    // track of the group.
    val indices = resolveTrackIndices(trackGroup, audioQuality.id)

    parametersBuilder.addOverride(
        TrackSelectionOverride(
            trackGroup,
            indices,
        ),
    )
}

private fun setSubtitleTrack(
    parametersBuilder: DefaultTrackSelector.Parameters.Builder,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    subtitleTrack: SubtitleTrack?,
) {
    // With no subtitle track, the text renderer is disabled and no override is looked up.
    if (subtitleTrack == null) {
        parametersBuilder.setRendererDisabled(
            findRendererIndex(mappedTrackInfo, C.TRACK_TYPE_TEXT),
            true,
        )

        return
    }

    // The builder may carry a disabled text renderer from the earlier parameters, so the flag is
    // cleared explicitly before the override is looked up.
    parametersBuilder.setRendererDisabled(
        findRendererIndex(mappedTrackInfo, C.TRACK_TYPE_TEXT),
        false,
    )

    // If no text format has this id, the renderer stays enabled but no override is added, so the
    // selector's own text choice applies.
    findTrackIdentifier(
        mappedTrackInfo,
        subtitleTrack.id,
        C.TRACK_TYPE_TEXT,
    )?.let {
        parametersBuilder.addOverride(
            toTrackSelectionOverride(
                it,
            ),
        )
    }
}
