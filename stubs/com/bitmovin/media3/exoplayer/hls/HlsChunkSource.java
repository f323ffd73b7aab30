// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Picks the chunks of one variant group; the stand-in keeps its variants and loads none.
package com.bitmovin.media3.exoplayer.hls;

import android.net.Uri;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;

import java.util.List;

public class HlsChunkSource {
    public final Uri[] playlistUrls;
    public final Format[] playlistFormats;
    /** The data source of the group's media chunks. */
    public final DataSource mediaDataSource;

    public HlsChunkSource(HlsExtractorFactory extractorFactory, HlsPlaylistTracker playlistTracker, Uri[] playlistUrls, Format[] playlistFormats, HlsDataSourceFactory dataSourceFactory, TransferListener mediaTransferListener, TimestampAdjusterProvider timestampAdjusterProvider, long timestampAdjusterInitializationTimeoutMs, List<Format> muxedCaptionFormats, PlayerId playerId, CmcdConfiguration cmcdConfiguration) {
        this.playlistUrls = playlistUrls;
        this.playlistFormats = playlistFormats;
        this.mediaDataSource = dataSourceFactory.createDataSource(C_DATA_TYPE_MEDIA);
    }

    /** C.DATA_TYPE_MEDIA: the data type of a media chunk. */
    private static final int C_DATA_TYPE_MEDIA = 1;
}
