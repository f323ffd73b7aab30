// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A period of a DASH source: keeps what it was built with and builds a chunk sample stream per selected
// adaptation set; the stand-in's period builds none on a selection (it loads nothing), so none is built unless asked for.
// Each newly selected track gets a sample queue instead, which holds the DRM session of a protected format.
package com.bitmovin.media3.exoplayer.dash;

import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.SampleQueue;
import com.bitmovin.media3.exoplayer.source.SampleStream;
import com.bitmovin.media3.exoplayer.source.SequenceableLoader;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSampleStream;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.LoaderErrorThrower;

import java.util.IdentityHashMap;

/**
 * Keeps what it is built with; on a selection, each slot that is newly selected gets a sample
 * queue bound to the DRM session manager, where media3's period builds chunk sample streams and
 * loads from them, and release frees those queues. Its track groups are one per adaptation set,
 * without media3's merging of switchable sets or its embedded event message and caption groups.
 */
public class DashMediaPeriod implements MediaPeriod, SequenceableLoader.Callback<ChunkSampleStream<DashChunkSource>> {
    public final int id;
    protected final DashChunkSource.Factory chunkSourceFactory;
    protected final TransferListener transferListener;
    protected final CmcdConfiguration cmcdConfiguration;
    protected final DrmSessionManager drmSessionManager;
    protected final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected final BaseUrlExclusionList baseUrlExclusionList;
    protected final long elapsedRealtimeOffsetMs;
    protected final LoaderErrorThrower manifestLoaderErrorThrower;
    protected final Allocator allocator;
    protected final TrackGroupArray trackGroups = new TrackGroupArray();
    protected final PlayerEmsgHandler playerEmsgHandler;
    protected final IdentityHashMap<ChunkSampleStream<DashChunkSource>, PlayerEmsgHandler.PlayerTrackEmsgHandler> trackEmsgHandlerBySampleStream = new IdentityHashMap<>();
    protected final MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher;
    protected final DrmSessionEventListener.EventDispatcher drmEventDispatcher;
    protected final PlayerId playerId;
    protected DashManifest manifest;
    protected int periodIndex;

    public DashMediaPeriod(int id, DashManifest manifest, BaseUrlExclusionList baseUrlExclusionList, int periodIndex, DashChunkSource.Factory chunkSourceFactory, TransferListener transferListener, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, long elapsedRealtimeOffsetMs, LoaderErrorThrower manifestLoaderErrorThrower, Allocator allocator, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, PlayerEmsgHandler.PlayerEmsgCallback playerEmsgCallback, PlayerId playerId) {
        this.id = id;
        this.manifest = manifest;
        this.baseUrlExclusionList = baseUrlExclusionList;
        this.periodIndex = periodIndex;
        this.chunkSourceFactory = chunkSourceFactory;
        this.transferListener = transferListener;
        this.cmcdConfiguration = cmcdConfiguration;
        this.drmSessionManager = drmSessionManager;
        this.drmEventDispatcher = drmEventDispatcher;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.mediaSourceEventDispatcher = mediaSourceEventDispatcher;
        this.elapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
        this.manifestLoaderErrorThrower = manifestLoaderErrorThrower;
        this.allocator = allocator;
        this.playerEmsgHandler = new PlayerEmsgHandler(playerEmsgCallback);
        this.playerId = playerId;
    }

    /**
     * Does nothing, where media3 passes the request on to the period's callback.
     */
    @Override
    public void onContinueLoadingRequested(ChunkSampleStream<DashChunkSource> sampleStream) {
    }

    private final java.util.List<SampleQueue> sampleQueues = new java.util.ArrayList<>();

    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        // mayRetainStreamFlags and streamResetFlags are neither read nor set, as media3 does, so a
        // stream already in place stays whatever its new selection.
        for (int i = 0; i < selections.length; i++) {
            if (selections[i] != null && streams[i] == null) {
                SampleQueue sampleQueue = new SampleQueue(drmSessionManager, drmEventDispatcher, selections[i].getSelectedFormat());
                sampleQueues.add(sampleQueue);
                streams[i] = sampleQueue;
            }
        }
        return positionUs;
    }

    /** Releases the period's samples. */
    public void release() {
        sampleQueues.forEach(SampleQueue::release);
        sampleQueues.clear();
    }

    private TrackGroupArray adaptationSetGroups;

    /** One group per adaptation set of the period, its representations' formats as tracks (made once, as media3 does). */
    @Override
    public TrackGroupArray getTrackGroups() {
        if (adaptationSetGroups == null) {
            java.util.List<com.bitmovin.media3.exoplayer.dash.manifest.AdaptationSet> adaptationSets = manifest.getPeriod(periodIndex).adaptationSets;
            com.bitmovin.media3.common.TrackGroup[] groups = new com.bitmovin.media3.common.TrackGroup[adaptationSets.size()];
            for (int i = 0; i < groups.length; i++) {
                java.util.List<com.bitmovin.media3.exoplayer.dash.manifest.Representation> representations = adaptationSets.get(i).representations;
                com.bitmovin.media3.common.Format[] formats = new com.bitmovin.media3.common.Format[representations.size()];
                for (int j = 0; j < formats.length; j++) {
                    formats[j] = representations.get(j).format;
                }
                groups[i] = new com.bitmovin.media3.common.TrackGroup(formats);
            }
            adaptationSetGroups = new TrackGroupArray(groups);
        }
        return adaptationSetGroups;
    }

    /** Builds the sample stream of one adaptation set for the selection. */
    protected ChunkSampleStream<DashChunkSource> buildSampleStream(TrackGroupInfo trackGroupInfo, ExoTrackSelection selection, long positionUs) {
        // The event message track and closed captions are never enabled and no emsg handler is
        // passed, unlike media3, which passes those of the group.
        DashChunkSource chunkSource = chunkSourceFactory.createDashChunkSource(manifestLoaderErrorThrower, manifest, baseUrlExclusionList, periodIndex, trackGroupInfo.adaptationSetIndices, selection, trackGroupInfo.trackType, elapsedRealtimeOffsetMs, false, java.util.Collections.emptyList(), null, transferListener, playerId, cmcdConfiguration);
        return new ChunkSampleStream<>(trackGroupInfo.trackType, null, null, chunkSource, this, allocator, positionUs, drmSessionManager, drmEventDispatcher, loadErrorHandlingPolicy, mediaSourceEventDispatcher);
    }

    /** An adaptation set's track group and the indices of its embedded tracks' groups (-1 for none). */
    protected static final class TrackGroupInfo {
        public final int[] adaptationSetIndices;
        public final int trackType;
        public final int embeddedEventMessageTrackGroupIndex;
        public final int embeddedClosedCaptionTrackGroupIndex;

        public TrackGroupInfo(int trackType, int[] adaptationSetIndices, int embeddedEventMessageTrackGroupIndex, int embeddedClosedCaptionTrackGroupIndex) {
            this.trackType = trackType;
            this.adaptationSetIndices = adaptationSetIndices;
            this.embeddedEventMessageTrackGroupIndex = embeddedEventMessageTrackGroupIndex;
            this.embeddedClosedCaptionTrackGroupIndex = embeddedClosedCaptionTrackGroupIndex;
        }
    }
}
