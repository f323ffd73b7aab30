/*
 * Converts a list of subtitle tracks into a list of SubtitleMediaSource, with a media3
 * DataSource.Factory as the second input.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.player.api.media.subtitle.SubtitleTrack;
import com.bitmovin.player.core.exoplayer.SubtitleMediaSource;

import java.util.List;

public interface SubtitleMapper {
    java.util.List<SubtitleMediaSource> toMediaTracks(List<? extends SubtitleTrack> tracks, com.bitmovin.media3.datasource.DataSource.Factory factory);
}
