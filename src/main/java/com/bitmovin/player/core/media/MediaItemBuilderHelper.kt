/*
 * Builds a media3 MediaItem.Builder from a source config and player config. It applies the live
 * target offset first, then the URI and MIME type, and last the stream keys when they are given.
 */
package com.bitmovin.player.core.media

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.source.SourceConfig

internal fun createMediaItemBuilder(
    sourceConfig: SourceConfig,
    streamKeys: List<StreamKey>?,
    playerConfig: PlayerConfig
): MediaItem.Builder =
    MediaItem.Builder()
        .applyLiveAndUrl(sourceConfig, playerConfig)
        .apply {
            // A null list leaves the stream keys unset. An empty list is still passed to the
            // builder.
            if (streamKeys != null) {
                setStreamKeys(streamKeys)
            }
        }

private fun MediaItem.Builder.applyLiveAndUrl(
    sourceConfig: SourceConfig,
    playerConfig: PlayerConfig
): MediaItem.Builder {

    // When low latency is configured, the target offset is forced to 0 ms and any liveEdgeOffset
    // value is ignored.
    if (playerConfig.liveConfig.lowLatencyConfig != null) {
        setLiveConfiguration(
            MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(0L)
                .build()
        )
    } else {
        val liveEdgeOffsetS = playerConfig.liveConfig.liveEdgeOffset
        // A negative offset becomes null, so no live configuration is set at all.
        val liveEdgeOffsetMs = liveEdgeOffsetS
            .takeIf { it >= 0 }
            ?.let { TimeUtils.secondsToMilliseconds(it) }
        if (liveEdgeOffsetMs != null) {
            setLiveConfiguration(
                MediaItem.LiveConfiguration
                    .Builder()
                    .setTargetOffsetMs(liveEdgeOffsetMs.toLong())
                    .build()
            )
        }
    }
    setUri(sourceConfig.url)
    setMimeType(sourceConfig.getSourceMimeType())
    return this
}
