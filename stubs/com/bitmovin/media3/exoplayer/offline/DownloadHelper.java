// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Prepares what a download of a media item needs and tells its callback when that is done. Given a
// data source factory, it loads the item's own manifest through it (DASH through the engine's
// DashManifestParser, SmoothStreaming through SsManifestParser, HLS through HlsPlaylistParser) and
// offers its periods' track groups: one group per adaptation set (stream element) with its
// representations' formats; for HLS the variants, the audio and the subtitle renditions (groups 0, 1
// and 2, as media3's HLS stream keys count them; a rendition is of its group's type, TYPE=AUDIO or
// SUBTITLES, where the playlist names no codecs too); made once, so that the same group stands for a
// rendition from call to call. Progressive items have one period without groups. The renderers are video, audio and text, each mapped to the
// period's groups of its type; a selection for one renderer becomes the request's stream keys
// (period, group in the period, track).
package com.bitmovin.media3.exoplayer.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.common.MimeTypes;
import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.RendererCapabilities;
import com.bitmovin.media3.exoplayer.RenderersFactory;
import com.bitmovin.media3.exoplayer.dash.manifest.AdaptationSet;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifestParser;
import com.bitmovin.media3.exoplayer.dash.manifest.Period;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistParser;
import com.bitmovin.media3.exoplayer.smoothstreaming.manifest.SsManifest;
import com.bitmovin.media3.exoplayer.smoothstreaming.manifest.SsManifestParser;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DownloadHelper {
    public static final DefaultTrackSelector.Parameters DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT =
            DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;

    /** The track types of the helper's renderers, in their order. */
    private static final int[] RENDERER_TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    public interface Callback {
        void onPrepared(DownloadHelper helper);

        void onPrepareError(DownloadHelper helper, IOException e);
    }

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    private volatile boolean released;
    private TrackGroupArray[] periodTrackGroups = {TrackGroupArray.EMPTY};
    /** The track types of an HLS period's groups, which a variant's format does not name; null elsewhere. */
    private int[] hlsGroupTypes;
    private MappingTrackSelector.MappedTrackInfo[] mappedTrackInfos;
    /** Per selection: period index, group index in the period, track indices. */
    private final List<int[]> selections = new ArrayList<>();

    public DownloadHelper(MediaItem mediaItem, MediaSource mediaSource,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            RendererCapabilities[] rendererCapabilities) {
        this(mediaItem, null);
    }

    private DownloadHelper(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        mapTrackGroups();
    }

    public static DownloadHelper forMediaItem(Context context, MediaItem mediaItem) {
        return new DownloadHelper(mediaItem, null);
    }

    public static DownloadHelper forMediaItem(MediaItem mediaItem,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            RenderersFactory renderersFactory, DataSource.Factory dataSourceFactory,
            DrmSessionManager drmSessionManager) {
        return new DownloadHelper(mediaItem, dataSourceFactory);
    }

    /**
     * Loads the item's manifest on a thread of its own and tells callback, on the calling thread's
     * looper, that the helper is prepared or that the load failed.
     */
    public void prepare(Callback callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        new Thread(() -> {
            IOException error = null;
            try {
                loadManifest();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            IOException failure = error;
            handler.post(() -> {
                if (released) return;
                if (failure == null) {
                    callback.onPrepared(this);
                } else {
                    callback.onPrepareError(this, failure);
                }
            });
        }, "DownloadHelper").start();
    }

    private void loadManifest() throws IOException {
        MediaItem.LocalConfiguration configuration = mediaItem.localConfiguration;
        if (dataSourceFactory == null || configuration == null) return;
        Uri uri = configuration.uri;
        List<TrackGroupArray> periods = new ArrayList<>();
        if (MimeTypes.APPLICATION_MPD.equals(configuration.mimeType)) {
            DashManifest manifest = ParsingLoadable.load(dataSourceFactory.createDataSource(), new DashManifestParser(), uri, C.DATA_TYPE_MANIFEST);
            for (Period period : manifest.periods) {
                List<TrackGroup> groups = new ArrayList<>();
                for (AdaptationSet adaptationSet : period.adaptationSets) {
                    Format[] formats = new Format[adaptationSet.representations.size()];
                    for (int i = 0; i < formats.length; i++) {
                        Representation representation = adaptationSet.representations.get(i);
                        formats[i] = representation.format;
                    }
                    groups.add(new TrackGroup(formats));
                }
                periods.add(new TrackGroupArray(groups.toArray(new TrackGroup[0])));
            }
        } else if (MimeTypes.APPLICATION_SS.equals(configuration.mimeType)) {
            SsManifest manifest = ParsingLoadable.load(dataSourceFactory.createDataSource(), new SsManifestParser(), uri, C.DATA_TYPE_MANIFEST);
            TrackGroup[] groups = new TrackGroup[manifest.streamElements.length];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = new TrackGroup(manifest.streamElements[i].formats);
            }
            periods.add(new TrackGroupArray(groups));
        } else if (MimeTypes.APPLICATION_M3U8.equals(configuration.mimeType)) {
            HlsPlaylist playlist = ParsingLoadable.load(dataSourceFactory.createDataSource(), new HlsPlaylistParser(), uri, C.DATA_TYPE_MANIFEST);
            if (playlist instanceof HlsMultivariantPlaylist) {
                HlsMultivariantPlaylist multivariant = (HlsMultivariantPlaylist) playlist;
                Format[] variants = new Format[multivariant.variants.size()];
                for (int i = 0; i < variants.length; i++) {
                    variants[i] = multivariant.variants.get(i).format;
                }
                periods.add(new TrackGroupArray(new TrackGroup(variants), renditionGroup(multivariant.audios, androidx.media3.common.MimeTypes.AUDIO_UNKNOWN), renditionGroup(multivariant.subtitles, androidx.media3.common.MimeTypes.TEXT_UNKNOWN)));
                hlsGroupTypes = new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
            }
        }
        if (!periods.isEmpty()) {
            periodTrackGroups = periods.toArray(new TrackGroupArray[0]);
            mapTrackGroups();
        }
    }

    /** A rendition whose sample mime type the playlist's codecs do not give has the group type's unknown one. */
    private static TrackGroup renditionGroup(List<HlsMultivariantPlaylist.Rendition> renditions, String unknownMimeType) {
        Format[] formats = new Format[renditions.size()];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = renditions.get(i).format;
            if (formats[i].sampleMimeType == null) {
                formats[i] = formats[i].withManifestFormatInfo(formats[i]);
                formats[i].sampleMimeType = unknownMimeType;
            }
        }
        return new TrackGroup(formats);
    }

    /** Each renderer gets the period's groups of its track type. */
    private void mapTrackGroups() {
        mappedTrackInfos = new MappingTrackSelector.MappedTrackInfo[periodTrackGroups.length];
        for (int p = 0; p < periodTrackGroups.length; p++) {
            TrackGroupArray[] rendererGroups = new TrackGroupArray[RENDERER_TRACK_TYPES.length];
            int[][][] supports = new int[RENDERER_TRACK_TYPES.length][][];
            for (int r = 0; r < RENDERER_TRACK_TYPES.length; r++) {
                List<TrackGroup> groups = new ArrayList<>();
                for (int g = 0; g < periodTrackGroups[p].length; g++) {
                    TrackGroup group = periodTrackGroups[p].get(g);
                    int type = hlsGroupTypes != null ? hlsGroupTypes[g] : group.getType();
                    if (group.length > 0 && type == RENDERER_TRACK_TYPES[r]) groups.add(group);
                }
                rendererGroups[r] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
                supports[r] = new int[groups.size()][];
                for (int g = 0; g < groups.size(); g++) {
                    supports[r][g] = new int[groups.get(g).length];
                    java.util.Arrays.fill(supports[r][g], RendererCapabilities.FORMAT_HANDLED);
                }
            }
            mappedTrackInfos[p] = new MappingTrackSelector.MappedTrackInfo(RENDERER_TRACK_TYPES.clone(), rendererGroups, supports);
        }
    }

    public void release() {
        released = true;
    }

    /** The periods of the prepared item. */
    public int getPeriodCount() {
        return periodTrackGroups.length;
    }

    /** The track groups of a period; none for a period the item does not have. */
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return periodIndex < periodTrackGroups.length ? periodTrackGroups[periodIndex] : TrackGroupArray.EMPTY;
    }

    public MappingTrackSelector.MappedTrackInfo getMappedTrackInfo(int periodIndex) {
        return mappedTrackInfos[periodIndex];
    }

    public synchronized void clearTrackSelections(int periodIndex) {
        selections.removeIf(selection -> selection[0] == periodIndex);
    }

    /** Selects the overrides' tracks of the renderer's groups (indices among the renderer's groups). */
    public synchronized void addTrackSelectionForSingleRenderer(int periodIndex, int rendererIndex,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            List<DefaultTrackSelector.SelectionOverride> overrides) {
        TrackGroupArray rendererGroups = mappedTrackInfos[periodIndex].getTrackGroups(rendererIndex);
        for (DefaultTrackSelector.SelectionOverride override : overrides) {
            int groupIndex = periodTrackGroups[periodIndex].indexOf(rendererGroups.get(override.groupIndex));
            for (int track : override.tracks) {
                selections.add(new int[] {periodIndex, groupIndex, track});
            }
        }
    }

    /** The request for the item with the selected tracks as stream keys. */
    public synchronized DownloadRequest getDownloadRequest(byte[] data) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (int[] selection : selections) {
            streamKeys.add(new StreamKey(selection[0], selection[1], selection[2]));
        }
        MediaItem.LocalConfiguration configuration = mediaItem.localConfiguration;
        return new DownloadRequest.Builder(configuration.uri.toString(), configuration.uri)
                .setMimeType(configuration.mimeType)
                .setStreamKeys(streamKeys)
                .setData(data)
                .build();
    }
}
