package com.bitmovin.player.core.dash2;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.dash.manifest.BaseUrl;
import com.bitmovin.media3.exoplayer.dash.manifest.Descriptor;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;

import java.util.List;

/**
 * Multi-segment representation that also keeps the offset resolved in
 * OffsetDashManifestParser.buildRepresentation: the segment base's own value, otherwise the
 * representation's scope.
 */
public class OffsetMultiSegmentRepresentation extends Representation.MultiSegmentRepresentation {
    /**
     * C.TIME_UNSET when neither the segment base nor any enclosing element set an offset.
     */
    private final long offsetUs;

    /**
     * Representation type for media segments defined for a {@link SegmentBase.MultiSegmentBase}.
     *
     * @param revisionId             The revision id of the representation.
     * @param format                 The format of the representation.
     * @param baseUrls               The base URLs of the representation.
     * @param segmentBase            A segment base element for the representation.
     * @param inbandEventStreams     The in-band event streams in the representation.
     * @param essentialProperties    The essential properties in the representation.
     * @param supplementalProperties The supplemental properties in the representation.
     * @param offsetUs               The availabilityTimeOffset in microseconds.
     */
    public OffsetMultiSegmentRepresentation(long revisionId, Format format, List<BaseUrl> baseUrls, SegmentBase.MultiSegmentBase segmentBase, List<Descriptor> inbandEventStreams, List<Descriptor> essentialProperties, List<Descriptor> supplementalProperties, long offsetUs) {
        super(revisionId, format, baseUrls, segmentBase, inbandEventStreams, essentialProperties, supplementalProperties);
        this.offsetUs = offsetUs;
    }
}
