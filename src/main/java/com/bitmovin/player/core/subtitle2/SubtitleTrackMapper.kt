/*
 * Converts the formats of a media3 TrackGroup into SubtitleTrack objects and checks tracks against
 * the source config. Each format with a non-null id becomes a track with isDefault false and the
 * format's mime type, language, forced flag and roles, labelled by the FormatLabelProvider. The
 * config label is applied next, then the optional ForcedSubtitleCallback, whose answer replaces
 * the format's forced flag. Both steps go through the local copy helper, which builds a new
 * SubtitleTrack rather than changing the given one.
 */
package com.bitmovin.player.core.subtitle2

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.player.api.media.MediaTrackRole
import com.bitmovin.player.api.media.subtitle.ForcedSubtitleCallback
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.util.TrackLabels
import com.bitmovin.player.core.loader.toTrackList
import com.bitmovin.player.core.media.isForced
import com.bitmovin.player.core.media.roles
import com.bitmovin.player.core.track.FormatLabelProvider

fun mapSubtitleTracks(
    tracks: TrackGroup,
    config: SourceConfig,
    forcedSubtitleCallback: ForcedSubtitleCallback?,
    formatLabelProvider: FormatLabelProvider,
) = tracks.toSubtitleTrackList(
    config = config,
    forcedSubtitleCallback = forcedSubtitleCallback,
    formatLabelProvider = formatLabelProvider,
)

fun containsTrackId(config: SourceConfig, track: SubtitleTrack) =
    config.hasMatchingTrackId(track)

/**
 * Tracks with a null id are dropped here, so the id!! in toSubtitleTrack cannot throw on this path.
 */
private fun TrackGroup.toSubtitleTrackList(
    config: SourceConfig,
    forcedSubtitleCallback: ForcedSubtitleCallback?,
    formatLabelProvider: FormatLabelProvider,
) = toTrackList()
    .filter { it.id != null }
    .map {
        // Tracks keep the order that toTrackList gives them.
        it.toSubtitleTrack(config, forcedSubtitleCallback, formatLabelProvider)
    }

/**
 * The order of the two steps matters: the forced callback sees the track after its label has been
 * replaced by the config label.
 */
private fun Format.toSubtitleTrack(
    config: SourceConfig,
    forcedSubtitleCallback: ForcedSubtitleCallback?,
    formatLabelProvider: FormatLabelProvider,
) =
    SubtitleTrack(
        "",
        mimeType = sampleMimeType,
        label = formatLabelProvider.getLabel(this),
        id = id!!,
        isDefault = false,
        language = language,
        isForced = isForced,
        roles = roles,
    ).applyConfigLabel(config)
        .applyForcedFlag(forcedSubtitleCallback)

private fun SubtitleTrack.applyForcedFlag(
    forcedSubtitleCallback: ForcedSubtitleCallback?,
) = forcedSubtitleCallback?.let {
    // Without a callback the track is returned as is; with one, the callback's answer is used even
    // when it clears a forced flag the format set.
    copy(isForced = it.isForcedSubtitle(this))
} ?: this

private fun SubtitleTrack.applyConfigLabel(config: SourceConfig): SubtitleTrack {
    // TrackLabels picks the label from the config and the track built so far.
    val inferredLabel = TrackLabels.labelFor(config, this)
    // Returning this when the labels match avoids building an identical copy.
    return if (inferredLabel != label) copy(label = inferredLabel) else this
}

// Creates a new track with the given values replaced
private fun SubtitleTrack.copy(
    url: String? = this.url,
    label: String? = this.label,
    id: String = this.id,
    isDefault: Boolean = this.isDefault,
    roles: List<MediaTrackRole> = this.roles,
    language: String? = this.language,
    mimeType: String? = this.mimeType,
    isForced: Boolean = this.isForced,
) = SubtitleTrack(url = url, mimeType = mimeType, label = label, id = id, isDefault = isDefault, language = language, isForced = isForced, roles = roles)

/**
 * Compares ids only, so other fields may differ; an empty subtitleTracks list gives false.
 */
private fun SourceConfig.hasMatchingTrackId(track: SubtitleTrack) =
    subtitleTracks.any { it.id == track.id }
