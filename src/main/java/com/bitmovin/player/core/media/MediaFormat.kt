package com.bitmovin.player.core.media

import com.bitmovin.media3.common.MimeTypes

/**
 * The formats a source is given in, each with the engine's [mimeType] for it.
 */
internal sealed class MediaFormat(val mimeType: String) {
    object Dash : MediaFormat(MimeTypes.APPLICATION_MPD)
    object Hls : MediaFormat(MimeTypes.APPLICATION_M3U8)
    object SmoothStreaming : MediaFormat(MimeTypes.APPLICATION_SS)

    /** The containers of progressive files. */
    sealed class ContainerFormat(mimeType: String) : MediaFormat(mimeType) {
        object Mp4 : ContainerFormat(MimeTypes.VIDEO_MP4)
    }

    /** The kinds of side files downloaded with a source (its WebVTT thumbnail track). */
    sealed class MediaTypeKind(mimeType: String) : MediaFormat(mimeType) {
        object WebVtt : MediaTypeKind(MimeTypes.TEXT_VTT)
    }
}
