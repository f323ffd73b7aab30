/*
 * Contract for managing media sources. It covers adding them with or without a placeholder
 * timeline, removing them one at a time or by format list, releasing them, and recording a media
 * period and track selections against an Object key. It is also Disposable.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.player.base.internal.Disposable;

import java.util.List;

public interface MediaSourceManager extends Disposable {
    void addSource(com.bitmovin.media3.exoplayer.source.MediaSource mediaSource);

    void addSourceWithTimeline(com.bitmovin.media3.exoplayer.source.MediaSource mediaSource, com.bitmovin.media3.common.Timeline placeholderTimeline);

    void release();

    void removeSource(com.bitmovin.media3.exoplayer.source.MediaSource mediaSource);

    void removeSources(List<com.bitmovin.media3.common.Format> formats);

    void setMediaSource(Object source, com.bitmovin.media3.exoplayer.source.MediaPeriod mediaSource);

    void setTrackSelections(Object source, com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection[] trackSelections);
}
