package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.core.exoplayer.SubtitleMediaSource

/**
 * The smallest [MediaSourceManager]: it keeps the media sources made for one source, the period
 * and track selections given for each key, and forgets them all on release.
 */
internal class MediaSourceHolder : MediaSourceManager {
    private val mediaSources = mutableListOf<MediaSource>()
    private val periods = mutableMapOf<Any, MediaPeriod>()
    private val trackSelections = mutableMapOf<Any, Array<ExoTrackSelection>>()

    /** The media sources held, in the order they were added. */
    val sources: List<MediaSource> get() = synchronized(this) { mediaSources.toList() }

    override fun addSource(mediaSource: MediaSource) = synchronized(this) { mediaSources.add(mediaSource); Unit }

    override fun addSourceWithTimeline(mediaSource: MediaSource, placeholderTimeline: Timeline) = addSource(mediaSource)

    override fun removeSource(mediaSource: MediaSource) = synchronized(this) { mediaSources.remove(mediaSource); Unit }

    /** Drops the side-loaded subtitle sources of these formats. */
    override fun removeSources(formats: List<Format>) = synchronized(this) {
        mediaSources.removeAll { it is SubtitleMediaSource && it.getFormat() in formats }
        Unit
    }

    override fun setMediaSource(source: Any, mediaSource: MediaPeriod) = synchronized(this) { periods[source] = mediaSource }

    override fun setTrackSelections(source: Any, trackSelections: Array<ExoTrackSelection>) =
        synchronized(this) { this.trackSelections[source] = trackSelections }

    override fun release() = synchronized(this) {
        mediaSources.clear()
        periods.clear()
        trackSelections.clear()
    }

    override fun dispose() = release()
}
