// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A DASH source: holds its media item and the DRM session manager it was given; loads nothing. As the
// engine does, it opens to subclasses what media3 keeps private: its fields, the manifest and UTC timing
// steps, its timeline and its manifest load callback.
package com.bitmovin.media3.exoplayer.dash;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.UtcTimingElement;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;
import com.bitmovin.media3.exoplayer.upstream.LoaderErrorThrower;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;

import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider;
import com.bitmovin.media3.exoplayer.source.BaseMediaSource;

public class DashMediaSource extends BaseMediaSource {
    private final MediaItem mediaItem;
    protected final DrmSessionManager drmSessionManager;

    private DashMediaSource(MediaItem mediaItem, DrmSessionManager drmSessionManager) {
        this.mediaItem = mediaItem;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** The engine's interval between manifest refreshes asked for by the player, in ms. */
    protected static int DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS = 5000;

    protected DashManifest manifest;
    protected int firstPeriodId;
    protected long elapsedRealtimeOffsetMs = C.TIME_UNSET;
    protected BaseUrlExclusionList baseUrlExclusionList = new BaseUrlExclusionList();
    protected DataSource.Factory manifestDataSourceFactory;
    protected ParsingLoadable.Parser<? extends DashManifest> manifestParser;
    protected DashChunkSource.Factory chunkSourceFactory;
    protected CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory;
    protected CmcdConfiguration cmcdConfiguration;
    protected LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected long fallbackTargetLiveOffsetMs;
    /** The engine's own: the live offset the player aims at, in ms. */
    protected long targetLiveOffsetMs;
    protected final LoaderErrorThrower manifestLoadErrorThrower = this::maybeThrowSourceInfoRefreshError;
    /** The manifest load's failure once the manifest callback has given it up, else null. */
    private IOException manifestLoadError;
    protected final PlayerEmsgHandler.PlayerEmsgCallback playerEmsgCallback = () -> { };
    protected final SparseArray<DashMediaPeriod> periodsById = new SparseArray<>();
    protected ManifestCallback manifestCallback = new ManifestCallback();
    /** Set when the engine prepares the source; none before. */
    protected TransferListener mediaTransferListener;
    private Timeline timeline;
    private Handler handler;
    private long manifestLoadStartMs;
    /** The wall-clock start of the source's first live window, from which its period's start counts. */
    private long firstWindowStartTimeMs = C.TIME_UNSET;
    private long nowOffsetMs = C.TIME_UNSET;

    protected DashMediaSource(MediaItem mediaItem, DashManifest manifest, DataSource.Factory manifestDataSourceFactory, ParsingLoadable.Parser<? extends DashManifest> manifestParser, DashChunkSource.Factory chunkSourceFactory, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy, long fallbackTargetLiveOffsetMs, long targetLiveOffsetMs) {
        this.mediaItem = mediaItem;
        this.manifest = manifest;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
        this.chunkSourceFactory = chunkSourceFactory;
        this.compositeSequenceableLoaderFactory = compositeSequenceableLoaderFactory;
        this.cmcdConfiguration = cmcdConfiguration;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.fallbackTargetLiveOffsetMs = fallbackTargetLiveOffsetMs;
        this.targetLiveOffsetMs = targetLiveOffsetMs;
    }

    /** The timeline of the last manifest, or null before one was loaded. */
    public final Timeline getTimeline() {
        return timeline;
    }

    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        int periodIndex = (Integer) id.periodUid - firstPeriodId;
        DashMediaPeriod period = new DashMediaPeriod(firstPeriodId + periodIndex, manifest, baseUrlExclusionList, periodIndex, chunkSourceFactory, mediaTransferListener, cmcdConfiguration, drmSessionManager, createDrmEventDispatcher(id), loadErrorHandlingPolicy, createEventDispatcher(id, manifest.getPeriod(periodIndex).startMs), elapsedRealtimeOffsetMs, manifestLoadErrorThrower, allocator, compositeSequenceableLoaderFactory, playerEmsgCallback, getPlayerId());
        periodsById.put(period.id, period);
        return period;
    }

    /** As media3: the period releases its samples (and their DRM sessions) and is forgotten. */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((DashMediaPeriod) mediaPeriod).release();
        periodsById.remove(((DashMediaPeriod) mediaPeriod).id);
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(MediaPeriodId id, long mediaTimeOffsetMs) {
        return createEventDispatcher(id);
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        this.mediaTransferListener = mediaTransferListener;
        handler = new Handler(Looper.myLooper());
        drmSessionManager.prepare();
        startLoadingManifest();
    }

    /** The source's refreshes stop with it, and its DRM session manager is released. */
    @Override
    protected void releaseSourceInternal() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        drmSessionManager.release();
    }

    /**
     * Loads the manifest with the manifest data source and parser, then completes the load. A failed
     * load is tried again while the manifest callback says so; else its error is kept for
     * maybeThrowSourceInfoRefreshError.
     */
    protected void startLoadingManifest() {
        manifestLoadError = null;
        manifestLoadStartMs = SystemClock.elapsedRealtime();
        for (int errorCount = 1; ; errorCount++) {
            DataSource dataSource = manifestDataSourceFactory.createDataSource();
            DataSpec dataSpec = new DataSpec(mediaItem.localConfiguration.uri);
            ParsingLoadable<DashManifest> loadable = new ParsingLoadable<>(dataSource, dataSpec, C.DATA_TYPE_MANIFEST, manifestParser, 0);
            long startMs = SystemClock.elapsedRealtime();
            try {
                loadable.load();
            } catch (IOException | RuntimeException e) {
                IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                if (manifestCallback.onLoadError(loadable, SystemClock.elapsedRealtime(), SystemClock.elapsedRealtime() - startMs, error, errorCount).isRetry()) continue;
                manifestLoadError = error;
                return;
            }
            onManifestLoadCompleted(loadable, SystemClock.elapsedRealtime(), SystemClock.elapsedRealtime() - startMs);
            return;
        }
    }

    /** The manifest's load error, once it was given up. */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (manifestLoadError != null) throw manifestLoadError;
    }

    /** Takes the loaded manifest, resolves its UTC timing and gives its timeline. */
    protected void onManifestLoadCompleted(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        manifest = loadable.getResult();
        if (manifest.dynamic && manifest.utcTiming != null) {
            resolveUtcTimingElement(manifest.utcTiming);
        } else {
            processManifest();
        }
    }

    /** The stand-in reads no time server: every element resolves to this device's clock. */
    protected void resolveUtcTimingElement(UtcTimingElement timingElement) {
        onUtcTimestampResolved(System.currentTimeMillis());
    }

    protected final void onUtcTimestampResolved(long elapsedRealtimeOffsetMs) {
        this.elapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
        processManifest();
    }

    /**
     * The manifest's window: a static one its whole duration; a dynamic one (live) the time-shift
     * buffer up to now, with the wall-clock time of its start, its live configuration and its default
     * position the live offset (the item's, else the manifest's suggested delay, else the fallback)
     * before its end; it moves on with the clock and the manifest is reloaded at its update period.
     */
    private void processManifest() {
        long durationUs = manifest.durationMs == C.TIME_UNSET ? C.TIME_UNSET : manifest.durationMs * 1000;
        long windowStartTimeMs = C.TIME_UNSET;
        long defaultPositionUs = 0;
        long offsetInFirstPeriodUs = 0;
        MediaItem.LiveConfiguration liveConfiguration = null;
        if (manifest.dynamic) {
            // Now on the engine's clock: its elapsed time plus the wall-clock (or UTC) time it first resolved.
            if (nowOffsetMs == C.TIME_UNSET) {
                nowOffsetMs = (elapsedRealtimeOffsetMs != C.TIME_UNSET ? elapsedRealtimeOffsetMs : System.currentTimeMillis()) - SystemClock.elapsedRealtime();
            }
            long nowMs = SystemClock.elapsedRealtime() + nowOffsetMs;
            long depthMs = manifest.timeShiftBufferDepthMs != C.TIME_UNSET ? manifest.timeShiftBufferDepthMs
                    : manifest.availabilityStartTimeMs != C.TIME_UNSET ? nowMs - manifest.availabilityStartTimeMs : C.TIME_UNSET;
            windowStartTimeMs = depthMs == C.TIME_UNSET ? C.TIME_UNSET : nowMs - depthMs;
            durationUs = depthMs == C.TIME_UNSET ? C.TIME_UNSET : depthMs * 1000;
            liveConfiguration = mediaItem.liveConfiguration;
            long offsetMs = liveConfiguration.targetOffsetMs != C.TIME_UNSET ? liveConfiguration.targetOffsetMs
                    : manifest.suggestedPresentationDelayMs != C.TIME_UNSET ? manifest.suggestedPresentationDelayMs : fallbackTargetLiveOffsetMs;
            if (durationUs != C.TIME_UNSET) defaultPositionUs = Math.max(0, durationUs - offsetMs * 1000);
            // The window moves on with the clock: the first period starts where the source's first window did.
            if (firstWindowStartTimeMs == C.TIME_UNSET) firstWindowStartTimeMs = windowStartTimeMs;
            if (windowStartTimeMs != C.TIME_UNSET) offsetInFirstPeriodUs = (windowStartTimeMs - firstWindowStartTimeMs) * 1000;
            // As media3: the window is refreshed every notify interval, the manifest reloaded at its update period.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this::processManifest, DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS);
                if (manifest.minUpdatePeriodMs != C.TIME_UNSET) {
                    handler.postDelayed(this::startLoadingManifest, Math.max(0, manifestLoadStartMs + manifest.minUpdatePeriodMs - SystemClock.elapsedRealtime()));
                }
            }
        }
        refreshSourceInfo(new DashTimeline(manifest.availabilityStartTimeMs, windowStartTimeMs, elapsedRealtimeOffsetMs, firstPeriodId, offsetInFirstPeriodUs, durationUs, defaultPositionUs, manifest, mediaItem, liveConfiguration));
    }

    /** The new timeline is the source's, and the caller that prepared it hears it (none after a failed load). */
    @Override
    protected void refreshSourceInfo(Timeline timeline) {
        this.timeline = timeline;
        super.refreshSourceInfo(timeline);
    }

    /** Decides on a failed manifest load: retried as the error policy says, then fatal. */
    public class ManifestCallback {
        public Loader.LoadErrorAction onLoadError(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
            return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
        }
    }

    /** The one window of a DASH source and the manifest's periods. */
    protected static class DashTimeline extends Timeline {
        public final long presentationStartTimeMs;
        public final long windowStartTimeMs;
        public final long elapsedRealtimeEpochOffsetMs;
        public final int firstPeriodId;
        public final long offsetInFirstPeriodUs;
        public final long windowDurationUs;
        public final long windowDefaultStartPositionUs;
        public final DashManifest manifest;
        public final MediaItem mediaItem;
        public final MediaItem.LiveConfiguration liveConfiguration;

        public DashTimeline(long presentationStartTimeMs, long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, int firstPeriodId, long offsetInFirstPeriodUs, long windowDurationUs, long windowDefaultStartPositionUs, DashManifest manifest, MediaItem mediaItem, MediaItem.LiveConfiguration liveConfiguration) {
            this.presentationStartTimeMs = presentationStartTimeMs;
            this.windowStartTimeMs = windowStartTimeMs;
            this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
            this.firstPeriodId = firstPeriodId;
            this.offsetInFirstPeriodUs = offsetInFirstPeriodUs;
            this.windowDurationUs = windowDurationUs;
            this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
            this.manifest = manifest;
            this.mediaItem = mediaItem;
            this.liveConfiguration = liveConfiguration;
        }

        /** The window's default start position, given the offset of the window in its first period. */
        protected long getAdjustedWindowDefaultStartPositionUs(long offsetInFirstPeriodUs) {
            return windowDefaultStartPositionUs;
        }

        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            window.mediaItem = mediaItem;
            window.manifest = manifest;
            window.windowStartTimeMs = windowStartTimeMs;
            window.liveConfiguration = liveConfiguration;
            window.firstPeriodIndex = 0;
            window.lastPeriodIndex = manifest.getPeriodCount() - 1;
            window.durationUs = windowDurationUs;
            window.defaultPositionUs = getAdjustedWindowDefaultStartPositionUs(offsetInFirstPeriodUs);
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period) {
            period.uid = firstPeriodId + periodIndex;
            period.windowIndex = 0;
            period.periodIndex = periodIndex;
            period.positionInWindowUs = manifest.getPeriod(periodIndex).startMs * 1000 - offsetInFirstPeriodUs;
            return period;
        }

        @Override
        public Period getPeriodByUid(Object uid, Period period) {
            return getPeriod((Integer) uid - firstPeriodId, period);
        }
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;
        protected DrmSessionManagerProvider drmSessionManagerProvider = mediaItem -> DrmSessionManager.DRM_UNSUPPORTED;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        protected DashChunkSource.Factory chunkSourceFactory;
        protected DataSource.Factory manifestDataSourceFactory;
        protected ParsingLoadable.Parser<? extends DashManifest> manifestParser;
        protected CmcdConfiguration.Factory cmcdConfigurationFactory;
        protected CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory = new CompositeSequenceableLoaderFactory() { };
        /** Three tries before a load error counts, as the engine's default policy. */
        protected LoadErrorHandlingPolicy loadErrorHandlingPolicy = dataType -> 3;
        /** The engine's default live offset where the manifest gives none: 30 s. */
        protected long fallbackTargetLiveOffsetMs = 30_000;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this(manifestDataSourceFactory);
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /** The parser of the sources' manifests (the engine's own when none is set). */
        public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            return new DashMediaSource(mediaItem, drmSessionManagerProvider.get(mediaItem));
        }

        /** What joins each period's sample streams into one loader. */
        public Factory setCompositeSequenceableLoaderFactory(CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory) {
            this.compositeSequenceableLoaderFactory = compositeSequenceableLoaderFactory;
            return this;
        }
    }
}
