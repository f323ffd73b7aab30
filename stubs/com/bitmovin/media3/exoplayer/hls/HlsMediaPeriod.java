// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The period of an HLS source: it keeps what it was made with and builds one sample stream wrapper
// per variant group through buildSampleStreamWrapper, which a subclass may override: one of the
// variants ("main"), one per audio and subtitle rendition with a playlist of its own. A wrapper's
// groups come from the multivariant playlist where it names the formats' codecs (and chunkless
// preparation is allowed), else from its first segment; the period is prepared once all are.
package com.bitmovin.media3.exoplayer.hls;

import android.net.Uri;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds one sample stream wrapper per variant group and collects their track groups, all within
 * prepare: a main wrapper over the variants, then one for each audio and subtitle rendition that
 * has a URL. A wrapper's groups come from the playlist's codecs when chunkless preparation is
 * allowed and each format yields a sample mime type, else from its first segment. An IOException
 * stops preparation and is kept for maybeThrowPrepareError.
 */
public class HlsMediaPeriod implements MediaPeriod {
    protected final HlsExtractorFactory extractorFactory;
    protected final HlsPlaylistTracker playlistTracker;
    protected final HlsDataSourceFactory dataSourceFactory;
    protected final TransferListener mediaTransferListener;
    protected final CmcdConfiguration cmcdConfiguration;
    protected final DrmSessionManager drmSessionManager;
    protected final DrmSessionEventListener.EventDispatcher drmEventDispatcher;
    protected final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    protected final MediaSourceEventListener.EventDispatcher eventDispatcher;
    protected final Allocator allocator;
    protected final CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory;
    protected final boolean allowChunklessPreparation;
    protected final int metadataType;
    protected final boolean useSessionKeys;
    protected final PlayerId playerId;
    protected final long timestampAdjusterInitializationTimeoutMs;
    protected final TimestampAdjusterProvider timestampAdjusterProvider = new TimestampAdjusterProvider();
    /** Told by each wrapper when it is prepared or wants to load. */
    protected final HlsSampleStreamWrapper.Callback sampleStreamWrapperCallback = new HlsSampleStreamWrapper.Callback() {
    };

    public HlsMediaPeriod(HlsExtractorFactory extractorFactory, HlsPlaylistTracker playlistTracker, HlsDataSourceFactory dataSourceFactory, TransferListener mediaTransferListener, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher eventDispatcher, Allocator allocator, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, boolean allowChunklessPreparation, int metadataType, boolean useSessionKeys, PlayerId playerId, long timestampAdjusterInitializationTimeoutMs) {
        this.extractorFactory = extractorFactory;
        this.playlistTracker = playlistTracker;
        this.dataSourceFactory = dataSourceFactory;
        this.mediaTransferListener = mediaTransferListener;
        this.cmcdConfiguration = cmcdConfiguration;
        this.drmSessionManager = drmSessionManager;
        this.drmEventDispatcher = drmEventDispatcher;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.allocator = allocator;
        this.compositeSequenceableLoaderFactory = compositeSequenceableLoaderFactory;
        this.allowChunklessPreparation = allowChunklessPreparation;
        this.metadataType = metadataType;
        this.useSessionKeys = useSessionKeys;
        this.playerId = playerId;
        this.timestampAdjusterInitializationTimeoutMs = timestampAdjusterInitializationTimeoutMs;
    }

    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private IOException prepareError;

    /** Prepares the wrappers at once; a failed load of a wrapper's playlist or segment is kept for maybeThrowPrepareError. */
    @Override
    public void prepare(Callback callback, long positionUs) {
        HlsMultivariantPlaylist playlist = playlistTracker.getMultivariantPlaylist();
        List<TrackGroup> groups = new ArrayList<>();
        try {
            if (!playlist.variants.isEmpty()) {
                Uri[] urls = new Uri[playlist.variants.size()];
                Format[] formats = new Format[urls.length];
                Format[] derived = new Format[urls.length];
                boolean chunkless = allowChunklessPreparation;
                boolean video = false;
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = playlist.variants.get(i).url;
                    formats[i] = playlist.variants.get(i).format;
                    derived[i] = deriveFormat(formats[i]);
                    chunkless &= derived[i].sampleMimeType != null;
                    video |= formats[i].width > 0 || androidx.media3.common.MimeTypes.isVideo(derived[i].sampleMimeType);
                }
                // This stub passes no muxed audio format and no muxed caption formats, unlike
                // media3, which passes the multivariant playlist's own.
                HlsSampleStreamWrapper main = buildSampleStreamWrapper("main", video ? C.TRACK_TYPE_VIDEO : C.TRACK_TYPE_DEFAULT, urls, formats, null, Collections.emptyList(), Collections.emptyMap(), positionUs);
                groups.addAll(prepareWrapper(main, chunkless ? new TrackGroup(derived) : null));
            }
            for (HlsMultivariantPlaylist.Rendition rendition : playlist.audios) {
                groups.addAll(prepareRendition("audio:" + rendition.name, C.TRACK_TYPE_AUDIO, rendition, positionUs));
            }
            for (HlsMultivariantPlaylist.Rendition rendition : playlist.subtitles) {
                groups.addAll(prepareRendition("subtitle:" + rendition.name, C.TRACK_TYPE_TEXT, rendition, positionUs));
            }
        } catch (IOException e) {
            prepareError = e;
            return;
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        // This stub calls onPrepared synchronously inside prepare, unlike media3, which waits
        // until every wrapper reports itself prepared.
        callback.onPrepared(this);
    }

    private List<TrackGroup> prepareRendition(String uid, int trackType, HlsMultivariantPlaylist.Rendition rendition, long positionUs) throws IOException {
        // This stub drops a rendition without a URL, unlike media3, which treats such audio as
        // muxed into the variants.
        if (rendition.url == null) return Collections.emptyList();
        HlsSampleStreamWrapper wrapper = buildSampleStreamWrapper(uid, trackType, new Uri[] {rendition.url}, new Format[] {rendition.format}, null, Collections.emptyList(), Collections.emptyMap(), positionUs);
        boolean chunkless = allowChunklessPreparation && rendition.format.sampleMimeType != null;
        return prepareWrapper(wrapper, chunkless ? new TrackGroup(rendition.format) : null);
    }

    /** The wrapper's groups: the one given (chunkless), else those of its first segment. */
    private static List<TrackGroup> prepareWrapper(HlsSampleStreamWrapper wrapper, TrackGroup multivariantPlaylistGroup) throws IOException {
        if (multivariantPlaylistGroup != null) {
            wrapper.prepareWithMultivariantPlaylistInfo(new TrackGroup[] {multivariantPlaylistGroup}, 0);
        } else {
            wrapper.continuePreparing();
        }
        List<TrackGroup> groups = new ArrayList<>();
        for (int i = 0; i < wrapper.getTrackGroups().length; i++) {
            groups.add(wrapper.getTrackGroups().get(i));
        }
        return groups;
    }

    /** A variant's format as a track of the main group: its video codecs (else its audio ones) and their sample mime type. */
    private static Format deriveFormat(Format variantFormat) {
        String codecs = androidx.media3.common.util.Util.getCodecsOfType(variantFormat.codecs, C.TRACK_TYPE_VIDEO);
        if (codecs == null) codecs = androidx.media3.common.util.Util.getCodecsOfType(variantFormat.codecs, C.TRACK_TYPE_AUDIO);
        Format format = variantFormat.withManifestFormatInfo(variantFormat);
        format.codecs = codecs;
        format.sampleMimeType = androidx.media3.common.MimeTypes.getMediaMimeType(codecs);
        return format;
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        // This stub throws only the error that prepare kept, unlike media3, which asks each
        // wrapper and the playlist tracker.
        if (prepareError != null) throw prepareError;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    /** One wrapper of the chunks of a variant group (trackType a C.TRACK_TYPE_*). */
    protected HlsSampleStreamWrapper buildSampleStreamWrapper(String uid, int trackType, Uri[] playlistUrls, Format[] playlistFormats, Format muxedAudioFormat, List<Format> muxedCaptionFormats, Map<String, DrmInitData> overridingDrmInitData, long positionUs) {
        HlsChunkSource chunkSource = new HlsChunkSource(extractorFactory, playlistTracker, playlistUrls, playlistFormats, dataSourceFactory, mediaTransferListener, timestampAdjusterProvider, timestampAdjusterInitializationTimeoutMs, muxedCaptionFormats, playerId, cmcdConfiguration);
        return new HlsSampleStreamWrapper(uid, trackType, sampleStreamWrapperCallback, chunkSource, overridingDrmInitData, allocator, positionUs, muxedAudioFormat, drmSessionManager, drmEventDispatcher, loadErrorHandlingPolicy, eventDispatcher, metadataType);
    }
}
