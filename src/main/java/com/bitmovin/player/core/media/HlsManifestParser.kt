package com.bitmovin.player.core.media

/**
 * The HLS manifest parser that the thumbnail service reads image stream tags with
 * (`core.imp.parseImageStreamPlaylist`); it holds no state of its own.
 */
internal class HlsManifestParser
