/*
 * Extends the media3 DASH media source so that live clock sync can come from a UtcTimingOverride
 * instead of the manifest's own UTC timing, and so that its periods are EmsgAwareDashMediaPeriod
 * instances. When a manifest load completes, injectUtcTiming may replace the parsed manifest with
 * a copy that carries a marker UTC timing element. resolveUtcTimingElement then resolves the time
 * from the override when the override is enabled or the element is that marker. refreshSourceInfo
 * rewraps each DashTimeline as UtcAwareWindowSource, and utcInjectionEnabled sets its start
 * position rule. The nested Factory passes the override, flags, target live offset and exclusion
 * list into each source it creates.
 */
package com.bitmovin.player.core.dash;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.dash.BaseUrlExclusionList;
import com.bitmovin.media3.exoplayer.dash.DashChunkSource;
import com.bitmovin.media3.exoplayer.dash.DashMediaSource;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifestParser;
import com.bitmovin.media3.exoplayer.dash.manifest.UtcTimingElement;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.offline.FilteringManifestParser;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;
import com.bitmovin.player.core.datasource.ResultOverridingLoadable;
import com.bitmovin.player.core.messages.ErrorClassifier;

import java.io.IOException;
import java.util.List;

import com.bitmovin.media3.common.util.Assertions;
import com.bitmovin.media3.common.util.Util;

public class DashMediaSourceWithUtcTiming extends DashMediaSource {
    /**
     * Set after construction through setUtcTimingOverride; while it is null, no marker is injected
     * and the base class resolves the manifest's own UTC timing.
     */
    private UtcTimingOverride utcTimingOverride;
    /**
     * Given to every UtcAwareWindowSource in refreshSourceInfo. True keeps the base default start
     * position, and false switches to the offset rule in getAdjustedWindowDefaultStartPositionUs.
     */
    private boolean utcInjectionEnabled;

    /**
     * isUtcInjectionEnabled is read again on each manifest load and each UTC timing resolution, so
     * its answer can change between loads.
     */
    public interface UtcTimingOverride {
        /**
         * The value is passed unchanged to onUtcTimestampResolved whenever the override handles a
         * resolution.
         */
        long getUtcTimestampMs();

        boolean isUtcInjectionEnabled();
    }

    /**
     * Errors for which ErrorClassifier.isNonRetryable is true get Loader.DONT_RETRY_FATAL at once,
     * whatever the error count; all others go to the base policy.
     */
    public class UtcLoadErrorHandler extends DashMediaSource.ManifestCallback {
        public UtcLoadErrorHandler() {
            super();
        }

        @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource.ManifestCallback
        public Loader.LoadErrorAction onLoadError(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
            if (ErrorClassifier.isNonRetryable(error)) {
                return Loader.DONT_RETRY_FATAL;
            }
            // Retryable errors keep the base callback's handling, including any decision based on
            // errorCount.
            return super.onLoadError(loadable, elapsedRealtimeMs, loadDurationMs, error, errorCount);
        }
    }

    /**
     * Rebuilt copy of a DashTimeline whose default start position can skip the base adjustment.
     * useDefaultStartPosition starts as true, so a new instance acts like its base until
     * setUseDefaultStartPosition(false) is called.
     */
    protected class UtcAwareWindowSource extends DashMediaSource.DashTimeline {
        private boolean useDefaultStartPosition = true;

        public UtcAwareWindowSource(long presentationStartTimeMs, long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, int firstPeriodId, long offsetInFirstPeriodUs, long windowDurationUs, long windowDefaultStartPositionUs, DashManifest manifest, MediaItem mediaItem) {
            // The media item's live configuration is passed only for dynamic manifests; static
            // manifests get null.
            super(presentationStartTimeMs, windowStartTimeMs, elapsedRealtimeEpochOffsetMs, firstPeriodId, offsetInFirstPeriodUs, windowDurationUs, windowDefaultStartPositionUs, manifest, mediaItem, manifest.dynamic ? mediaItem.liveConfiguration : null);
        }

        public UtcAwareWindowSource(DashMediaSource.DashTimeline timeline) {
            // Copies every field of an existing timeline, so refreshSourceInfo can rewrap a
            // timeline that the base class built.
            this(timeline.presentationStartTimeMs, timeline.windowStartTimeMs, timeline.elapsedRealtimeEpochOffsetMs, timeline.firstPeriodId, timeline.offsetInFirstPeriodUs, timeline.windowDurationUs, timeline.windowDefaultStartPositionUs, timeline.manifest, timeline.mediaItem);
        }

        // Without the default adjustment, a dynamic manifest only shifts the start position by the given offset.
        @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource.DashTimeline
        protected long getAdjustedWindowDefaultStartPositionUs(long offsetInFirstPeriodUs) {
            if (this.useDefaultStartPosition) {
                return super.getAdjustedWindowDefaultStartPositionUs(offsetInFirstPeriodUs);
            }
            // Static manifests return the window default as it is and ignore the offset.
            long defaultStartPositionUs = this.windowDefaultStartPositionUs;
            if (!this.manifest.dynamic) {
                return defaultStartPositionUs;
            }
            // Example for a dynamic manifest: window 30 s and default 20 s. An offset of 5 s gives
            // 25 s; 15 s gives 35 s, which is past the window, so C.TIME_UNSET is
            // returned. Offsets of zero or less leave the default as is.
            if (offsetInFirstPeriodUs > 0) {
                long calculatedDefaultStartPositionUs = defaultStartPositionUs + offsetInFirstPeriodUs;
                // Only a result strictly greater than the window counts as outside it. With window
                // 30 s, default 20 s and offset 10 s, the result is 30 s, which is returned.
                if (calculatedDefaultStartPositionUs > this.windowDurationUs) {
                    return C.TIME_UNSET;
                }
                defaultStartPositionUs = calculatedDefaultStartPositionUs;
            }
            return defaultStartPositionUs;
        }

        /**
         * refreshSourceInfo calls this before it hands the timeline to the base class, so the flag
         * is in place before any start position is read.
         */
        public void setUseDefaultStartPosition(boolean useDefaultStartPosition) {
            this.useDefaultStartPosition = useDefaultStartPosition;
        }
    }

    public DashMediaSourceWithUtcTiming(MediaItem mediaItem, DashManifest manifest, DataSource.Factory manifestDataSourceFactory, ParsingLoadable.Parser<? extends DashManifest> manifestParser, DashChunkSource.Factory chunkSourceFactory, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy, long dashManifestStaleTimeoutMs, int notifyManifestIntervalMs, boolean utcInjectionEnabled, long targetLiveOffsetMs) {
        super(mediaItem, manifest, manifestDataSourceFactory, manifestParser, chunkSourceFactory, compositeSequenceableLoaderFactory, cmcdConfiguration, drmSessionManager, loadErrorHandlingPolicy, dashManifestStaleTimeoutMs, targetLiveOffsetMs);
        this.utcInjectionEnabled = utcInjectionEnabled;
        // The refresh interval is written only after the base constructor has run.
        setManifestRefreshInterval(notifyManifestIntervalMs);
    }

    // Replaces the UTC timing with a marker element so that resolveUtcTimingElement uses the override.
    private ParsingLoadable<DashManifest> injectUtcTiming(ParsingLoadable<DashManifest> manifestLoadable) {
        // The loadable is returned untouched when there is no override, when the override reports
        // injection disabled, or when it holds no parsed result.
        if (this.utcTimingOverride == null || !this.utcTimingOverride.isUtcInjectionEnabled() || manifestLoadable.getResult() == null) {
            return manifestLoadable;
        }
        // The incoming loadable is wrapped rather than changed, and the wrapper's result is then
        // set to a copy of the manifest.
        ResultOverridingLoadable resultOverridingLoadable = new ResultOverridingLoadable(manifestLoadable);
        // The marker's scheme is the string that resolveUtcTimingElement compares against, and its
        // value is empty.
        resultOverridingLoadable.setResult(ManifestUtils.withUtcTiming((DashManifest) resultOverridingLoadable.getResult(), new UtcTimingElement("bitmovin:utc:injection", "")));
        return resultOverridingLoadable;
    }

    public void setManifestRefreshInterval(int milliseconds) {
        // Writes DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS; both the constructor and outside callers go
        // through here.
        DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS = milliseconds;
    }

    public void setUtcTimingOverride(UtcTimingOverride utcTimingOverride) {
        // Passing null, or never calling this, leaves UTC timing to the manifest and the base
        // class.
        this.utcTimingOverride = utcTimingOverride;
    }

    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId mediaPeriodId, Allocator allocator, long startPositionUs) {
        // The period uid holds the absolute period id, and subtracting firstPeriodId gives its
        // index in the current manifest. For example, uid 7 with firstPeriodId 5 gives index 2.
        int periodIndex = ((Integer) mediaPeriodId.periodUid).intValue() - this.firstPeriodId;
        // Events for this period are dispatched with the start time that the manifest gives for
        // the period.
        MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher = createEventDispatcher(mediaPeriodId, this.manifest.getPeriod(periodIndex).startMs);
        DrmSessionEventListener.EventDispatcher drmEventDispatcher = createDrmEventDispatcher(mediaPeriodId);
        // The id passed is firstPeriodId + periodIndex, which is the same absolute id as the uid.
        EmsgAwareDashMediaPeriod period = new EmsgAwareDashMediaPeriod(this.firstPeriodId + periodIndex, this.manifest, this.baseUrlExclusionList, periodIndex, this.chunkSourceFactory, this.mediaTransferListener, this.cmcdConfiguration, this.drmSessionManager, drmEventDispatcher, this.loadErrorHandlingPolicy, mediaSourceEventDispatcher, this.elapsedRealtimeOffsetMs, this.manifestLoadErrorThrower, allocator, this.compositeSequenceableLoaderFactory, this.playerEmsgCallback, getPlayerId());
        // The period is stored in periodsById under its absolute id, the same map the base class
        // uses for the periods it has created.
        this.periodsById.put(period.id, period);
        return period;
    }

    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource
    protected void onManifestLoadCompleted(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        // Injection happens before the base class processes the manifest, so when injection
        // applies the base class only ever sees the copy with the marker.
        super.onManifestLoadCompleted(injectUtcTiming(loadable), elapsedRealtimeMs, loadDurationMs);
    }

    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource
    protected void refreshSourceInfo(Timeline timeline) {
        // Timelines that are not DASH timelines pass through unchanged.
        if (!(timeline instanceof DashMediaSource.DashTimeline)) {
            super.refreshSourceInfo(timeline);
            return;
        }
        // A timeline that is already a UtcAwareWindowSource is reused instead of being copied
        // again.
        if (!(timeline instanceof UtcAwareWindowSource)) {
            timeline = new UtcAwareWindowSource((DashMediaSource.DashTimeline) timeline);
        }
        UtcAwareWindowSource source = (UtcAwareWindowSource) timeline;
        // The flag is set again on every refresh, before the base class publishes the timeline.
        source.setUseDefaultStartPosition(this.utcInjectionEnabled);
        super.refreshSourceInfo(source);
    }

    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource
    protected void resolveUtcTimingElement(UtcTimingElement timingElement) {
        // The override answers when it is set and either reports injection enabled or the element
        // is the marker; otherwise the base class resolves the element. For example, with an
        // override set and injection disabled, a marker already in the manifest still routes the
        // timing to the override.
        if (this.utcTimingOverride == null || !(this.utcTimingOverride.isUtcInjectionEnabled() || Util.areEqual("bitmovin:utc:injection", timingElement.schemeIdUri))) {
            super.resolveUtcTimingElement(timingElement);
        } else {
            onUtcTimestampResolved(this.utcTimingOverride.getUtcTimestampMs());
        }
    }

    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource
    protected void startLoadingManifest() {
        // The callback is replaced on the first load only; later loads find the
        // UtcLoadErrorHandler already in place and keep it.
        if (!(this.manifestCallback instanceof UtcLoadErrorHandler)) {
            this.manifestCallback = new UtcLoadErrorHandler();
        }
        super.startLoadingManifest();
    }

    /**
     * Builds DashMediaSourceWithUtcTiming instances from its stored settings. The defaults are
     * injection enabled, a target live offset of 5000 ms and no shared exclusion list.
     */
    public static final class Factory extends DashMediaSource.Factory {
        private UtcTimingOverride utcTimingOverride;
        private boolean utcInjectionEnabled = true;
        private int targetLiveOffsetMs = 5000;
        /**
         * While this is null, each source keeps the exclusion list it holds after construction.
         */
        private BaseUrlExclusionList baseUrlExclusions = null;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory dataSourceFactory) {
            super(chunkSourceFactory, dataSourceFactory);
        }

        public void setTargetLiveOffsetMs(int ms) {
            this.targetLiveOffsetMs = ms;
        }

        public void setBaseUrlExclusions(BaseUrlExclusionList exclusions) {
            this.baseUrlExclusions = exclusions;
        }

        public void setUtcTimingOverride(UtcTimingOverride override) {
            this.utcTimingOverride = override;
        }

        public void setUtcInjectionEnabled(boolean utcInjectionEnabled) {
            this.utcInjectionEnabled = utcInjectionEnabled;
        }

        @Override // com.bitmovin.media3.exoplayer.dash.DashMediaSource.Factory
        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            // mediaItem.localConfiguration must be present, because its streamKeys are read below.
            Assertions.checkNotNull(mediaItem.localConfiguration);
            // A parser set on the factory is used if there is one; otherwise a plain
            // DashManifestParser is created.
            ParsingLoadable.Parser dashManifestParser = this.manifestParser;
            if (dashManifestParser == null) {
                dashManifestParser = new DashManifestParser();
            }
            List streamKeys = mediaItem.localConfiguration.streamKeys;
            // Non-empty stream keys wrap the parser so that only those streams are kept, and an
            // empty list parses the full manifest.
            if (!streamKeys.isEmpty()) {
                dashManifestParser = new FilteringManifestParser(dashManifestParser, streamKeys);
            }
            // CMCD configuration stays null unless a configuration factory was set.
            CmcdConfiguration cmcdConfiguration = null;
            if (this.cmcdConfigurationFactory != null) {
                cmcdConfiguration = this.cmcdConfigurationFactory.createCmcdConfiguration(mediaItem);
            }
            // The manifest argument is null, so the source loads the manifest through
            // manifestDataSourceFactory; DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS is passed as the
            // refresh interval.
            DashMediaSourceWithUtcTiming mediaSource = new DashMediaSourceWithUtcTiming(mediaItem, null, this.manifestDataSourceFactory, dashManifestParser, this.chunkSourceFactory, this.compositeSequenceableLoaderFactory, cmcdConfiguration, this.drmSessionManagerProvider.get(mediaItem), this.loadErrorHandlingPolicy, this.fallbackTargetLiveOffsetMs, DEFAULT_NOTIFY_MANIFEST_INTERVAL_MS, this.utcInjectionEnabled, this.targetLiveOffsetMs);
            // The override is set after construction and may be null if none was given to the
            // factory.
            mediaSource.setUtcTimingOverride(this.utcTimingOverride);
            if (this.baseUrlExclusions != null) {
                // Assigned after construction, this replaces the exclusion list the source held
                // until then.
                mediaSource.baseUrlExclusionList = this.baseUrlExclusions;
            }
            return mediaSource;
        }
    }
}
