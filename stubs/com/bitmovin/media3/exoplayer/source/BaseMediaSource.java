// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The common part of the engine's media sources: the listeners told of their loads, the player they are prepared for.
package com.bitmovin.media3.exoplayer.source;

import android.os.Handler;

import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {
    private final List<MediaSourceEventListener> eventListeners = new CopyOnWriteArrayList<>();

    public abstract MediaItem getMediaItem();

    private final DrmSessionEventListener.EventDispatcher drmEventDispatcher = new DrmSessionEventListener.EventDispatcher();

    /** The listener is told of the DRM sessions of this source's periods, on the handler's thread. */
    @Override
    public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
        drmEventDispatcher.addEventListener(handler, eventListener);
    }

    /** The listener is told of this source's loads (the stand-in loads nothing). */
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    /** Set by prepareSource: told of each timeline the source refreshes. */
    private MediaSourceCaller caller;

    /**
     * As the engine prepares a source of its playlist: the source's own preparation, which starts
     * loading what it needs (a manifest) and refreshes the source's timeline when it has it.
     */
    @Override
    public void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener, PlayerId playerId) {
        this.caller = caller;
        prepareSourceInternal(mediaTransferListener);
    }

    /** As the engine releases a source that left its playlist: the caller hears no more of it. */
    @Override
    public void releaseSource(MediaSourceCaller caller) {
        this.caller = null;
        releaseSourceInternal();
    }

    protected void releaseSourceInternal() {
    }

    /** The source's new timeline, told to the caller that prepared it. */
    protected void refreshSourceInfo(com.bitmovin.media3.common.Timeline timeline) {
        if (caller != null) caller.onSourceInfoRefreshed(this, timeline);
    }

    /**
     * One window of one period, carrying the source's item, of the given duration (TIME_UNSET:
     * unknown); a placeholder window until the source knows its media.
     */
    protected static class SingleWindowTimeline extends com.bitmovin.media3.common.Timeline {
        private final MediaItem mediaItem;
        private final long durationUs;
        private final boolean isPlaceholder;

        protected SingleWindowTimeline(MediaItem mediaItem, long durationUs, boolean isPlaceholder) {
            this.mediaItem = mediaItem;
            this.durationUs = durationUs;
            this.isPlaceholder = isPlaceholder;
        }

        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.mediaItem = mediaItem;
            window.firstPeriodIndex = 0;
            window.lastPeriodIndex = 0;
            window.durationUs = durationUs;
            window.isPlaceholder = isPlaceholder;
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            period.uid = 0;
            period.windowIndex = 0;
            period.periodIndex = 0;
            period.durationUs = durationUs;
            return period;
        }

        @Override
        public Period getPeriodByUid(Object uid, Period period) {
            return getPeriod(0, period);
        }
    }

    /** The source's own preparation; by default a source that loads nothing has its timeline at once (one window of one period, carrying its item). */
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        refreshSourceInfo(new SingleWindowTimeline(getMediaItem(), com.bitmovin.media3.common.C.TIME_UNSET, false));
    }

    /** Unset: the stand-in's engine prepares no source. */
    protected final PlayerId getPlayerId() {
        return PlayerId.UNSET;
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(MediaPeriodId id) {
        return new MediaSourceEventListener.EventDispatcher(id);
    }

    protected final DrmSessionEventListener.EventDispatcher createDrmEventDispatcher(MediaPeriodId id) {
        return drmEventDispatcher.withParameters(0, id);
    }
}
