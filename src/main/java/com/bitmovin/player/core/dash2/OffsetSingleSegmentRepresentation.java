package com.bitmovin.player.core.dash2;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl;
import com.bitmovin.media3.exoplayer.dash.manifest.Descriptor;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;

import java.util.List;

/**
 * Single-segment representation that also keeps the offset resolved in
 * OffsetDashManifestParser.buildRepresentation.
 */
public class OffsetSingleSegmentRepresentation extends Representation.SingleSegmentRepresentation {
    /**
     * The single segment base's own offset, otherwise the representation's scope value.
     * C.TIME_UNSET if neither was set.
     */
    private final long offsetUs;

    /**
     * Representation type for a single media segment.
     *
     * @param revisionId             The revision id of the representation.
     * @param format                 The format of the representation.
     * @param baseUrls               The base URLs of the representation.
     * @param segmentBase            A segment base element for the representation.
     * @param inbandEventStreams     The in-band event streams in the representation.
     * @param essentialProperties    The essential properties in the representation.
     * @param supplementalProperties The supplemental properties in the representation.
     * @param cacheKey               A cache key by which the content can be cached.
     * @param contentLength          The content length in bytes.
     * @param offsetUs               The availabilityTimeOffset in microseconds.
     */
    public OffsetSingleSegmentRepresentation(long revisionId, Format format, List<BaseUrl> baseUrls, SegmentBase.SingleSegmentBase segmentBase, List<Descriptor> inbandEventStreams, List<Descriptor> essentialProperties, List<Descriptor> supplementalProperties, String cacheKey, long contentLength, long offsetUs) {
        super(revisionId, format, baseUrls, segmentBase, inbandEventStreams, essentialProperties, supplementalProperties, cacheKey, contentLength);
        this.offsetUs = offsetUs;
    }
}
