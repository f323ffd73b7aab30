package com.bitmovin.player.core.hls

import android.net.Uri
import com.bitmovin.media3.common.FileTypes
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.exoplayer.hls.BundledHlsMediaChunkExtractor
import com.bitmovin.media3.exoplayer.hls.DefaultHlsExtractorFactory
import e5.q_2
import e5.r_2
import q4.a_2
import q4.e0_2
import v5.g_2

internal class SniffingExtractorFactory(
    private val fragmentFlags: Int,
    private val customSniffing: Boolean,
) : DefaultHlsExtractorFactory() {

    private fun addExtractorType(extractors: MutableList<Int>, fileType: Int) {
        DefaultHlsExtractorFactory.addFileTypeIfValidAndNotPresent(fileType, extractors)
    }

    fun createSniffingExtractor(
        uri: Uri,
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: e0_2,
        responseHeaders: Map<String, List<String>>,
        extractorInput: r_2,
    ): BundledHlsMediaChunkExtractor {
        // Try order: format MIME type first, then response headers, then URI, then the default
        // order. A type is added only once, so the defaults only fill in types not yet listed.
        val sniffedHlsContainerType = FileTypes.inferFileTypeFromMimeType(format.s)
        val mimeTypeSniffedHlsContainerType = FileTypes.inferFileTypeFromResponseHeaders(responseHeaders)
        val uriSniffedHlsContainerType = FileTypes.inferFileTypeFromUri(uri)
        val order = mutableListOf<Int>()
        addExtractorType(order, sniffedHlsContainerType)
        addExtractorType(order, mimeTypeSniffedHlsContainerType)
        addExtractorType(order, uriSniffedHlsContainerType)
        DefaultHlsExtractorFactory.DEFAULT_EXTRACTOR_ORDER.forEach {
            addExtractorType(order, it)
        }

        var fallbackExtractor: q_2? = null
        // The loop iterates over this fixed copy of the order.
        val defaultExtractorOrder = order.toList()

        // -1 marks an unknown file type
        val fallbackFileType = when {
            sniffedHlsContainerType != -1 -> sniffedHlsContainerType
            uriSniffedHlsContainerType != -1 -> uriSniffedHlsContainerType
            mimeTypeSniffedHlsContainerType != -1 -> mimeTypeSniffedHlsContainerType
            else -> 11
        }

        extractorInput.c()
        // The first extractor whose sniff succeeds is returned. Later types are never built.
        for (fileType in defaultExtractorOrder) {
            val extractor = a_2.e(
                createExtractorByFileType(
                    fileType,
                    format,
                    muxedCaptionFormats,
                    timestampAdjuster,
                ),
            )

            if (DefaultHlsExtractorFactory.sniffQuietly(extractor, extractorInput)) {
                return BundledHlsMediaChunkExtractor(
                    extractor,
                    format,
                    timestampAdjuster,
                )
            }

            // Sniffing failed, keep the extractor of the fallback file type
            if (fileType == fallbackFileType) {
                fallbackExtractor = extractor
            }
        }

        return BundledHlsMediaChunkExtractor(
            a_2.e(fallbackExtractor),
            format,
            timestampAdjuster,
        )
    }

    override fun createExtractor(
        uri: Uri,
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: e0_2,
        responseHeaders: Map<String, List<String>>,
        sniffingExtractorInput: r_2,
        playerId: PlayerId,
    ): BundledHlsMediaChunkExtractor {
        // With customSniffing off, the superclass decides. The custom path does not use playerId.
        var extractor = if (customSniffing) {
            createSniffingExtractor(
                uri,
                format,
                muxedCaptionFormats,
                timestampAdjuster,
                responseHeaders,
                sniffingExtractorInput,
            )
        } else {
            super.createExtractor(
                uri,
                format,
                muxedCaptionFormats,
                timestampAdjuster,
                responseHeaders,
                sniffingExtractorInput,
                playerId,
            )
        }

        // Only g_2 extractors are rebuilt with fragmentFlags as role flags. The wrapper's other
        // two constructor values carry over unchanged, and every other extractor is returned as
        // is.
        extractor = extractor.a.let { chunkExtractor ->
            when (chunkExtractor) {
                is g_2 -> {
                    BundledHlsMediaChunkExtractor(
                        chunkExtractor.withRoleFlags(fragmentFlags),
                        extractor.b,
                        extractor.c,
                    )
                }
                else -> extractor
            }
        }

        return extractor
    }
}
