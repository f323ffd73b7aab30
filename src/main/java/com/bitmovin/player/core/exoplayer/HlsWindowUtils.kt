/*
 * Reads a window's manifest as an HLS manifest, or null for any other type.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.hls.HlsManifest

internal fun Timeline.Window.getHlsManifest(): HlsManifest? {
    return manifest as? HlsManifest
}
