// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's DASH chunk source: loads the segments of a period's adaptation sets through its data
// source; the stand-in keeps what it is built for.
package com.bitmovin.media3.exoplayer.dash;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoaderErrorThrower;

import java.util.List;

/**
 * Keeps only the data source, manifest, period and adaptation set indices it is built with; its
 * factory ignores the other arguments, such as the track selection, which media3's source keeps
 * and loads segments with, and it loads nothing.
 */
public final class DefaultDashChunkSource implements DashChunkSource {
    public final DataSource dataSource;
    public final DashManifest manifest;
    public final int periodIndex;
    public final int[] adaptationSetIndices;

    private DefaultDashChunkSource(DataSource dataSource, DashManifest manifest, int periodIndex, int[] adaptationSetIndices) {
        this.dataSource = dataSource;
        this.manifest = manifest;
        this.periodIndex = periodIndex;
        this.adaptationSetIndices = adaptationSetIndices;
    }

    public static final class Factory implements DashChunkSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public DashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest, BaseUrlExclusionList baseUrlExclusionList, int periodIndex, int[] adaptationSetIndices, ExoTrackSelection trackSelection, int type, long elapsedRealtimeOffsetMs, boolean enableEventMessageTrack, List<Format> closedCaptionFormats, PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler, TransferListener transferListener, PlayerId playerId, CmcdConfiguration cmcdConfiguration) {
            DataSource dataSource = dataSourceFactory.createDataSource();
            if (transferListener != null) {
                dataSource.addTransferListener(transferListener);
            }
            return new DefaultDashChunkSource(dataSource, manifest, periodIndex, adaptationSetIndices);
        }
    }
}
