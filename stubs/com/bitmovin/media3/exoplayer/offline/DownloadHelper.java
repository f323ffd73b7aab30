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
}
