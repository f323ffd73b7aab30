/*
 * Builds HLS chunk extractors, optionally with its own sniffing order, and adds fragmentFlags to
 * fragmented MP4 extractors. createExtractor either calls createSniffingExtractor or defers to
 * DefaultHlsExtractorFactory. It then rebuilds any FragmentedMp4Extractor result through
 * FormatUtils.withExtractorFlags. Custom sniffing ranks file types hinted by the format's sample
 * MIME type, the response headers and the URI ahead of the default order, and tries each one
 * against the peeked chunk input. It falls back to a chosen extractor when no sniff matches.
 */
package com.bitmovin.player.core.hls

import android.net.Uri
import com.bitmovin.media3.common.FileTypes
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.exoplayer.hls.BundledHlsMediaChunkExtractor
import com.bitmovin.media3.exoplayer.hls.DefaultHlsExtractorFactory
import com.bitmovin.media3.common.util.Assertions
import com.bitmovin.media3.common.util.TimestampAdjuster
import com.bitmovin.media3.extractor.Extractor
import com.bitmovin.media3.extractor.ExtractorInput
import com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor

internal class SniffingExtractorFactory(
    private val fragmentFlags: Int,
    private val customSniffing: Boolean,
) : DefaultHlsExtractorFactory() {

    /**
     * The library helper skips types that are not in the default extractor order and types already
     * listed, so the first hint that names a type fixes its position.
     */
    private fun addExtractorType(extractors: MutableList<Int>, fileType: Int) {
        DefaultHlsExtractorFactory.addFileTypeIfValidAndNotPresent(fileType, extractors)
    }

    fun createSniffingExtractor(
        uri: Uri,
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: TimestampAdjuster,
        responseHeaders: Map<String, List<String>>,
        extractorInput: ExtractorInput,
    ): BundledHlsMediaChunkExtractor {
        val sniffedHlsContainerType = FileTypes.inferFileTypeFromMimeType(format.sampleMimeType)
        val mimeTypeSniffedHlsContainerType = FileTypes.inferFileTypeFromResponseHeaders(responseHeaders)
        val uriSniffedHlsContainerType = FileTypes.inferFileTypeFromUri(uri)
        // The ranking puts the format MIME type first, then the response headers, then the URI,
        // then the remaining defaults. For example, a format implying MP4 and a URI ending in .ts
        // gives MP4, then TS, then the other defaults.
        val order = mutableListOf<Int>()
        addExtractorType(order, sniffedHlsContainerType)
        addExtractorType(order, mimeTypeSniffedHlsContainerType)
        addExtractorType(order, uriSniffedHlsContainerType)
        DefaultHlsExtractorFactory.DEFAULT_EXTRACTOR_ORDER.forEach {
            addExtractorType(order, it)
        }

        var fallbackExtractor: Extractor? = null
        val defaultExtractorOrder = order.toList()

        // -1 marks an unknown file type
        val fallbackFileType = when {
            // The fallback preference differs from the sniff ranking because the URI beats the
            // response headers here. For example, with no type from the format, headers implying
            // MP4 and a URI ending in .ts, TS is the fallback.
            sniffedHlsContainerType != FileTypes.UNKNOWN -> sniffedHlsContainerType
            uriSniffedHlsContainerType != FileTypes.UNKNOWN -> uriSniffedHlsContainerType
            mimeTypeSniffedHlsContainerType != FileTypes.UNKNOWN -> mimeTypeSniffedHlsContainerType
            else -> FileTypes.TS
        }

        // Sniffing only peeks, so the position is reset first to make the first candidate read the
        // chunk from its start.
        extractorInput.resetPeekPosition()
        for (fileType in defaultExtractorOrder) {
            // A fresh extractor is built for each candidate, and checkNotNull throws if no
            // extractor exists for a listed type.
            val extractor = Assertions.checkNotNull(
                createExtractorByFileType(
                    fileType,
                    format,
                    muxedCaptionFormats,
                    timestampAdjuster,
                ),
            )

            // The first successful sniff wins, so the earlier-ranked hints take priority over the
            // default order.
            if (DefaultHlsExtractorFactory.sniffQuietly(extractor, extractorInput)) {
                return BundledHlsMediaChunkExtractor(
                    extractor,
                    format,
                    timestampAdjuster,
                )
            }

            // Sniffing failed, keep the extractor of the fallback file type (TS's while that is not listed)
            if (fileType == fallbackFileType || (fileType == FileTypes.TS && fallbackExtractor == null)) {
                // For example, if the fallback type is MP3 and TS is tried earlier, the TS
                // extractor is held until the MP3 extractor replaces it. If MP3 comes first, TS is
                // never taken.
                fallbackExtractor = extractor
            }
        }

        // This point is reached only when every candidate failed to sniff, and checkNotNull throws
        // if neither the fallback type nor TS was ever tried.
        return BundledHlsMediaChunkExtractor(
            Assertions.checkNotNull(fallbackExtractor),
            format,
            timestampAdjuster,
        )
    }

    override fun createExtractor(
        uri: Uri,
        format: Format,
        muxedCaptionFormats: List<Format>?,
        timestampAdjuster: TimestampAdjuster,
        responseHeaders: Map<String, List<String>>,
        sniffingExtractorInput: ExtractorInput,
        playerId: PlayerId,
    ): BundledHlsMediaChunkExtractor {
        // Both branches return a BundledHlsMediaChunkExtractor, so the fragmented MP4 rewrite
        // below applies whichever path built it.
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

        // Only fragmented MP4 extractors are rebuilt with fragmentFlags added to their flags. The wrapper's other
        // two constructor values carry over unchanged, and every other extractor is returned as
        // is.
        extractor = extractor.extractor.let { chunkExtractor ->
            when (chunkExtractor) {
                is FragmentedMp4Extractor -> {
                    BundledHlsMediaChunkExtractor(
                        FormatUtils.withExtractorFlags(chunkExtractor, fragmentFlags),
                        extractor.multivariantPlaylistFormat,
                        extractor.timestampAdjuster,
                    )
                }
                else -> extractor
            }
        }

        return extractor
    }
}
