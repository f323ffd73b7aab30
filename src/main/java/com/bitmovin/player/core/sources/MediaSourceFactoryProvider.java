/*
 * Declares one factory builder per stream type: DASH, HLS, SmoothStreaming and subtitles. All four
 * are built from the same SourceDependencies bundle.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.media3.exoplayer.dash.DashMediaSource;
import com.bitmovin.media3.exoplayer.hls.HlsMediaSource;
import com.bitmovin.media3.exoplayer.smoothstreaming.SsMediaSource;
import com.bitmovin.player.core.loader.ProgressiveSource;

public interface MediaSourceFactoryProvider {
    DashMediaSource.Factory createDashFactory(SourceDependencies sourceDependencies);

    HlsMediaSource.Factory createHlsFactory(SourceDependencies sourceDependencies);

    /**
     * Unlike the other three, which return media3 factories, this one returns a
     * ProgressiveSource.Factory.
     */
    ProgressiveSource.Factory createSubtitleFactory(SourceDependencies sourceDependencies);

    SsMediaSource.Factory createSsFactory(SourceDependencies sourceDependencies);
}
