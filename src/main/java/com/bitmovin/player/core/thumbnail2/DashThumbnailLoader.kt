/*
 * Finds the thumbnail image for a playback time inside one period of a parsed DASH manifest. It
 * checks the period index, takes the image adaptation set, and keeps its multi-segment
 * representations with an image container MIME type. It then confirms the time lies in the
 * period's window and picks the representation whose single tile is closest to the requested size.
 * Last, it maps the time to a segment and resolves that segment's URL against the base URL
 * returned by the caller's selectBaseUrl. Bad input yields a Failure with a message. A period
 * without an image adaptation set yields Success(null), and otherwise the factory builds the
 * thumbnail.
 */
package com.bitmovin.player.core.thumbnail2

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.MimeTypes
import com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.Representation
import com.bitmovin.player.core.media.LiveOffsetUtil
import com.bitmovin.player.core.media.Resolution
import com.bitmovin.player.core.media.TimeUtils
import com.bitmovin.player.core.media.distance
import com.bitmovin.player.core.thumbnail.ThumbnailFactory
import com.bitmovin.player.core.thumbnail.ThumbnailSegmentData
import com.bitmovin.player.core.thumbnail.ThumbnailTileData

/**
 * The loader keeps no state besides the factory, so each call is independent.
 */
internal class DashThumbnailLoader(private val thumbnailFactory: ThumbnailFactory) {
    fun loadThumbnail(
        time: Double,
        requestedResolution: Resolution,
        manifest: DashManifest,
        periodIndex: Int,
        selectBaseUrl: (List<BaseUrl>) -> String,
    ): ThumbnailResult {
        if (periodIndex !in 0 until manifest.periodCount) {
            return ThumbnailResult.Failure("Unable to retrieve DASH image adaptation thumbnail: Invalid period index.")
        }

        val period = manifest.getPeriod(periodIndex)
        // Only the first image adaptation set is used; its absence is not an error, so the result
        // is Success with no thumbnail.
        val imageAdaptationSet =
            period.adaptationSets.find { it.type == C.TRACK_TYPE_IMAGE } ?: return ThumbnailResult.Success(null)

        val representations = imageAdaptationSet.representations
            .filterIsInstance<Representation.MultiSegmentRepresentation>().filter {
                MimeTypes.isImage(it.format.containerMimeType)
            }

        val periodDurationUs = manifest.getPeriodDurationUs(periodIndex)
        // The availability start time is added to the period start as an offset, and an unset
        // value adds zero.
        val presentationTimeOffsetUs = manifest.availabilityStartTimeMs.takeUnless { it == C.TIME_UNSET }
        val presentationTimeOffsetSeconds = presentationTimeOffsetUs?.let { TimeUtils.toSeconds(it) } ?: 0.0
        val startTimeSeconds = period.startMs.let { TimeUtils.toSeconds(it) } + presentationTimeOffsetSeconds

        // An unset period duration leaves the window open-ended, so any time at or after the start
        // passes.
        if (!isWithinPeriod(time, startTimeSeconds, periodDurationUs)) {
            return ThumbnailResult.Failure("Unable to retrieve DASH image adaptation thumbnail: Requested time $time is not within a period.")
        }

        // Find the best matching representation based on the requested resolution
        val closestRepresentation = representations
            .map {
                // Representations are compared by the size of one tile, not the whole sprite
                // image: a 1600x900 image with a 5x5 grid counts as 320x180.
                val (columnCount, rowCount) = it.getTileDimensions()
                val format = it.format
                Resolution(
                    width = format.width / columnCount,
                    height = format.height / rowCount
                ) to it
            }
            .minByOrNull { (resolution, _) -> distance(resolution, requestedResolution) }

        // This is null only when no representation passed the multi-segment and image MIME
        // filters.
        if (closestRepresentation == null) {
            return ThumbnailResult.Failure("Unable to retrieve DASH image adaptation thumbnail: No valid representation in image adaptation.")
        }

        val (resolution, representation) = closestRepresentation

        // Segment lookup works in microseconds relative to the period start, so the absolute start
        // is subtracted first.
        val relativeStartTimeUs = TimeUtils.secondsToMicroseconds(time) - TimeUtils.secondsToMicroseconds(startTimeSeconds)

        // Determine the segment number based on the relative start time
        val segmentNumber = representation.getSegmentNum(relativeStartTimeUs, periodDurationUs)
        val segmentDurationSeconds = representation.getDurationUs(segmentNumber, C.TIME_UNSET)
            .let { LiveOffsetUtil.microsecondsToSeconds(it) }
        // The segment's time inside the period is shifted by the period start, which gives it the
        // same time base as the requested time.
        val segmentStartTimeSeconds =
            startTimeSeconds + LiveOffsetUtil.microsecondsToSeconds(representation.getTimeUs(segmentNumber))

        // The grid is read again so the tile data gets both counts alongside the tile resolution.
        val (columnCount, rowCount) = representation.getTileDimensions()

        val rangedUri = representation.getSegmentUrl(segmentNumber)

        val url = rangedUri.resolveUriString(selectBaseUrl(representation.baseUrls))

        return ThumbnailResult.Success(
            thumbnail = thumbnailFactory.createThumbnail(
                timeSeconds = time,
                tileData = ThumbnailTileData(resolution, columnCount, rowCount),
                segmentData = ThumbnailSegmentData(
                    url = url,
                    startTime = segmentStartTimeSeconds,
                    duration = segmentDurationSeconds
                )
            )
        )
    }
}
