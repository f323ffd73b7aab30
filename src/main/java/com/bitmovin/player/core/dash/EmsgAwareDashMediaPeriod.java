/*
 * DASH media period that lays out each track's embedded tracks the way the base class does, but
 * builds the sample stream as a DrmAwareChunkSampleStream. buildSampleStream gathers the event
 * message and closed caption tracks embedded in an adaptation set, then creates a chunk source for
 * the selection. It then wraps that source in the DRM aware stream and records the stream's emsg
 * handler in the shared map under the period's lock.
 */
package com.bitmovin.player.core.dash;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.dash.BaseUrlExclusionList;
import com.bitmovin.media3.exoplayer.dash.DashChunkSource;
import com.bitmovin.media3.exoplayer.dash.DashMediaPeriod;
import com.bitmovin.media3.exoplayer.dash.PlayerEmsgHandler;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSampleStream;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.LoaderErrorThrower;
import com.bitmovin.player.core.chunk.DrmAwareChunkSampleStream;

import java.util.ArrayList;
import java.util.List;

public class EmsgAwareDashMediaPeriod extends DashMediaPeriod {
    public EmsgAwareDashMediaPeriod(int id, DashManifest manifest, BaseUrlExclusionList baseUrlExclusionList, int periodIndex, DashChunkSource.Factory chunkSourceFactory, TransferListener transferListener, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, long elapsedRealtimeOffsetMs, LoaderErrorThrower manifestLoaderErrorThrower, Allocator allocator, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, PlayerEmsgHandler.PlayerEmsgCallback playerEmsgCallback, PlayerId playerId) {
        // All arguments are passed through unchanged; DashMediaSourceWithUtcTiming.createPeriod
        // creates these periods.
        super(id, manifest, baseUrlExclusionList, periodIndex, chunkSourceFactory, transferListener, cmcdConfiguration, drmSessionManager, drmEventDispatcher, loadErrorHandlingPolicy, mediaSourceEventDispatcher, elapsedRealtimeOffsetMs, manifestLoaderErrorThrower, allocator, compositeSequenceableLoaderFactory, playerEmsgCallback, playerId);
    }

    // Builds the sample stream like the base class but with a DRM aware chunk sample stream.
    @Override // com.bitmovin.media3.exoplayer.dash.DashMediaPeriod
    protected ChunkSampleStream<DashChunkSource> buildSampleStream(DashMediaPeriod.TrackGroupInfo adaptationSetInfo, ExoTrackSelection selection, long positionUs) {
        Format[] formats;
        PlayerEmsgHandler.PlayerTrackEmsgHandler playerTrackEmsgHandler;
        int embeddedTrackCount;
        int trackIndex;
        int eventMessageGroupIndex = adaptationSetInfo.embeddedEventMessageTrackGroupIndex;
        // C.INDEX_UNSET means the adaptation set has no embedded event message track.
        boolean hasEventMessageTrack = eventMessageGroupIndex != C.INDEX_UNSET;
        TrackGroup eventMessageTrackGroup = null;
        if (hasEventMessageTrack) {
            eventMessageTrackGroup = this.trackGroups.get(eventMessageGroupIndex);
            // An event message group counts as one embedded track, and only its first format is
            // used.
            embeddedTrackCount = 1;
        } else {
            embeddedTrackCount = 0;
        }
        int closedCaptionGroupIndex = adaptationSetInfo.embeddedClosedCaptionTrackGroupIndex;
        boolean hasClosedCaptionTrack = closedCaptionGroupIndex != C.INDEX_UNSET;
        TrackGroup embeddedTrackGroup = null;
        if (hasClosedCaptionTrack) {
            embeddedTrackGroup = this.trackGroups.get(closedCaptionGroupIndex);
            // Each format in the closed caption group gets its own slot. For example, one emsg
            // track plus two caption formats gives three slots.
            embeddedTrackCount += embeddedTrackGroup.length;
        }
        Format[] embeddedTrackFormats = new Format[embeddedTrackCount];
        int[] embeddedTrackTypes = new int[embeddedTrackCount];
        // When an event message track is present it always takes slot 0, so captions start at
        // index 1; without it they start at 0.
        if (hasEventMessageTrack) {
            embeddedTrackFormats[0] = eventMessageTrackGroup.getFormat(0);
            embeddedTrackTypes[0] = C.TRACK_TYPE_METADATA;
            trackIndex = 1;
        } else {
            trackIndex = 0;
        }
        List<Format> embeddedCea608TrackFormats = new ArrayList<>();
        if (hasClosedCaptionTrack) {
            for (int i = 0; i < embeddedTrackGroup.length; i++) {
                Format format = embeddedTrackGroup.getFormat(i);
                embeddedTrackFormats[trackIndex] = format;
                embeddedTrackTypes[trackIndex] = C.TRACK_TYPE_TEXT;
                // Caption formats are also collected in a separate list, which is given to the
                // chunk source.
                embeddedCea608TrackFormats.add(format);
                trackIndex++;
            }
        }
        // Only a dynamic manifest with an event message track gets a player emsg handler, and
        // static manifests always get null. Both branches use the same format array.
        if (this.manifest.dynamic) {
            PlayerEmsgHandler.PlayerTrackEmsgHandler trackEmsgHandler = hasEventMessageTrack ? this.playerEmsgHandler.newPlayerTrackEmsgHandler() : null;
            formats = embeddedTrackFormats;
            playerTrackEmsgHandler = trackEmsgHandler;
        } else {
            formats = embeddedTrackFormats;
            playerTrackEmsgHandler = null;
        }
        // The chunk source gets the same emsg flag, caption formats and handler that the slot
        // layout above was built from.
        DashChunkSource chunkSource = this.chunkSourceFactory.createDashChunkSource(this.manifestLoaderErrorThrower, this.manifest, this.baseUrlExclusionList, this.periodIndex, adaptationSetInfo.adaptationSetIndices, selection, adaptationSetInfo.trackType, this.elapsedRealtimeOffsetMs, hasEventMessageTrack, embeddedCea608TrackFormats, playerTrackEmsgHandler, this.transferListener, this.playerId, this.cmcdConfiguration);
        // The stream receives the embedded track types and formats in slot order, plus the DRM
        // session manager and both event dispatchers.
        DrmAwareChunkSampleStream stream = new DrmAwareChunkSampleStream(adaptationSetInfo.trackType, embeddedTrackTypes, formats, chunkSource, this, this.allocator, positionUs, this.drmSessionManager, this.drmEventDispatcher, this.loadErrorHandlingPolicy, this.mediaSourceEventDispatcher);
        // The map is written while holding the period's own lock, and a null handler is stored for
        // streams that have none.
        synchronized (this) {
            this.trackEmsgHandlerBySampleStream.put(stream, playerTrackEmsgHandler);
        }
        return stream;
    }
}
