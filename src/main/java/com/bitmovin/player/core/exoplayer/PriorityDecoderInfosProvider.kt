package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.exoplayer.mediacodec.MediaCodecInfo
import com.bitmovin.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * A decoder infos provider that moves the decoders flagged by [MediaCodecInfo.hardwareAccelerated] to the end of the list,
 * keeping the relative order within both groups.
 */
internal class PriorityDecoderInfosProvider(
    private val decoderInfosProvider: (mimeType: String, secure: Boolean, tunneling: Boolean) -> List<MediaCodecInfo> = MediaCodecSelector.DEFAULT::getDecoderInfos
) : MediaCodecSelector {
    override fun getDecoderInfos(
        mimeType: String,
        secure: Boolean,
        tunneling: Boolean
    ): List<MediaCodecInfo> {
        val decoderInfos = decoderInfosProvider(mimeType, secure, tunneling)

        // partition keeps input order in both lists, and the flagged decoders land in the first
        // list; empty input gives an empty result.
        val (deprioritizedDecoders, preferredDecoders) = decoderInfos.partition { it.hardwareAccelerated }

        return preferredDecoders + deprioritizedDecoders
    }
}
