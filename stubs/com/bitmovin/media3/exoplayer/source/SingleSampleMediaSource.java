// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of one sample: a side-loaded subtitle file, with the format built from its configuration.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * Builds one side-loaded subtitle source from its configuration and hands its data spec, format
 * and load settings to each period it creates.
 */
public class SingleSampleMediaSource implements MediaSource {
    protected final DataSpec dataSpec;
    protected final DataSource.Factory dataSourceFactory;
    protected final Format format;
    protected final long durationUs;
    protected final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected final boolean treatLoadErrorsAsEndOfStream;
    protected final Object tag;
    /** Set when the engine prepares the source; none before. */
    protected TransferListener transferListener;

    protected SingleSampleMediaSource(String trackId, MediaItem.SubtitleConfiguration subtitle, DataSource.Factory dataSourceFactory, long durationUs, LoadErrorHandlingPolicy loadErrorHandlingPolicy, boolean treatLoadErrorsAsEndOfStream, Object tag) {
        this.dataSpec = new DataSpec(subtitle.uri);
        this.dataSourceFactory = dataSourceFactory;
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;
        this.tag = tag;
        this.format = new Format();
        // Always the factory's track id here, null when none was set; media3 uses the subtitle's
        // own id when it has one and the track id only otherwise.
        this.format.id = trackId;
        // Stays null here when the configuration gives no type, where media3 falls back to an
        // unknown text type.
        this.format.sampleMimeType = subtitle.mimeType;
        this.format.language = subtitle.language;
        this.format.label = subtitle.label;
        this.format.selectionFlags = subtitle.selectionFlags;
        this.format.roleFlags = subtitle.roleFlags;
    }

    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return new SingleSampleMediaPeriod(dataSpec, dataSourceFactory, transferListener, format, durationUs, loadErrorHandlingPolicy, createEventDispatcher(id), treatLoadErrorsAsEndOfStream);
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(MediaPeriodId id) {
        return new MediaSourceEventListener.EventDispatcher(id);
    }

    public static class Factory {
        protected final DataSource.Factory dataSourceFactory;
        protected String trackId;
        /** Three tries before a load error counts, as the engine's default policy. */
        protected LoadErrorHandlingPolicy loadErrorHandlingPolicy = dataType -> 3;
        protected boolean treatLoadErrorsAsEndOfStream;
        protected Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The id of the formats of the sources made next. */
        public Factory setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public SingleSampleMediaSource createMediaSource(MediaItem.SubtitleConfiguration subtitle, long durationUs) {
            return new SingleSampleMediaSource(trackId, subtitle, dataSourceFactory, durationUs, loadErrorHandlingPolicy, treatLoadErrorsAsEndOfStream, tag);
        }
    }
}
