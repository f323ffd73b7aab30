/*
 * Lists the audio qualities of a track group. Each track format is checked by the injected
 * TrackSelectionPredicate. Rejected formats are reported through the deficiency service and left
 * out. Accepted formats are mapped to AudioQuality using this source's config.
 */
package com.bitmovin.player.core.audio2

import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.loader.toTrackList
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.track.TrackSelectionPredicate

internal class SourceAudioQualityProvider(
  sourceId: String,
  sourceProvider: SourceProvider,
  private val mediaFormatFilter: TrackSelectionPredicate,
  private val deficiencyService: DeficiencyService,
) : AudioQualityProvider {
  /**
   * The source config is looked up once, at construction, so the source must already exist in the
   * provider.
   */
  private val config = sourceProvider.getSource(sourceId).config

  override fun getAudioQualities(
    trackGroup: TrackGroup,
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo
  ): List<AudioQuality> = buildList {
    // The index passed to the predicate is the format's position in the group. The result keeps
    // the group's order, minus rejected tracks.
    trackGroup.toTrackList().forEachIndexed { index, format ->
      val audioQuality = if (!mediaFormatFilter.accept(mappedTrackInfo, trackGroup, index)) {
        reportFilteredQuality(
          deficiencyService = deficiencyService,
          format = format,
        )
        null
      } else {
        format.toAudioQuality(config)
      }
      audioQuality?.let(::add)
    }
  }
}
