// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Prepares what a download of a media item needs and tells its callback when that is done. The
// stand-in loads no manifest: a prepared helper has nothing more to offer than its item.
package com.bitmovin.media3.exoplayer.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.RendererCapabilities;
import com.bitmovin.media3.exoplayer.RenderersFactory;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.io.IOException;

public final class DownloadHelper {
    public static final DefaultTrackSelector.Parameters DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT =
            DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;

    public interface Callback {
        void onPrepared(DownloadHelper helper);

        void onPrepareError(DownloadHelper helper, IOException e);
    }

    private final MediaItem mediaItem;
    private boolean released;

    public DownloadHelper(MediaItem mediaItem, MediaSource mediaSource,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            RendererCapabilities[] rendererCapabilities) {
        this.mediaItem = mediaItem;
    }

    public static DownloadHelper forMediaItem(Context context, MediaItem mediaItem) {
        return new DownloadHelper(mediaItem, null, DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
                new RendererCapabilities[0]);
    }

    public static DownloadHelper forMediaItem(MediaItem mediaItem,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            RenderersFactory renderersFactory, DataSource.Factory dataSourceFactory,
            DrmSessionManager drmSessionManager) {
        return new DownloadHelper(mediaItem, null, trackSelectorParameters,
                new RendererCapabilities[0]);
    }

    /** Tells callback, on the calling thread's looper, that the helper is prepared. */
    public void prepare(Callback callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            if (!released) callback.onPrepared(this);
        });
    }

    public void release() {
        released = true;
    }

    /** The periods of the prepared item: one, as the stand-in loads no manifest. */
    public int getPeriodCount() {
        return 1;
    }

    /** The track groups of a period: none, as the stand-in loads no manifest. */
    public com.bitmovin.media3.exoplayer.source.TrackGroupArray getTrackGroups(int periodIndex) {
        return com.bitmovin.media3.exoplayer.source.TrackGroupArray.EMPTY;
    }

    public com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo getMappedTrackInfo(int periodIndex) {
        return new com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo(new int[0]);
    }

    public void clearTrackSelections(int periodIndex) {
        selectionOverrides.clear();
    }

    public void addTrackSelectionForSingleRenderer(int periodIndex, int rendererIndex,
            DefaultTrackSelector.Parameters trackSelectorParameters,
            java.util.List<DefaultTrackSelector.SelectionOverride> overrides) {
        selectionOverrides.addAll(overrides);
    }

    private final java.util.List<DefaultTrackSelector.SelectionOverride> selectionOverrides = new java.util.ArrayList<>();

    /** The request for the item with the selected tracks (their group and track index as stream keys). */
    public DownloadRequest getDownloadRequest(byte[] data) {
        java.util.List<com.bitmovin.media3.common.StreamKey> streamKeys = new java.util.ArrayList<>();
        for (DefaultTrackSelector.SelectionOverride override : selectionOverrides) {
            for (int track : override.tracks) {
                streamKeys.add(new com.bitmovin.media3.common.StreamKey(0, override.groupIndex, track));
            }
        }
        MediaItem.LocalConfiguration configuration = mediaItem.localConfiguration;
        return new DownloadRequest.Builder(configuration.uri.toString(), configuration.uri)
                .setMimeType(configuration.mimeType)
                .setStreamKeys(streamKeys)
                .setData(data)
                .build();
    }
}
