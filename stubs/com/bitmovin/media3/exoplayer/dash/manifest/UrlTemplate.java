// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A SegmentTemplate's url with $RepresentationID$, $Number$, $Bandwidth$ and $Time$; hands on to androidx.media3's.
package com.bitmovin.media3.exoplayer.dash.manifest;

public final class UrlTemplate {
    private final androidx.media3.exoplayer.dash.manifest.UrlTemplate template;

    private UrlTemplate(androidx.media3.exoplayer.dash.manifest.UrlTemplate template) {
        this.template = template;
    }

    public static UrlTemplate compile(String template) {
        return new UrlTemplate(androidx.media3.exoplayer.dash.manifest.UrlTemplate.compile(template));
    }

    public String buildUri(String representationId, long segmentNumber, int bandwidth, long time) {
        return template.buildUri(representationId, segmentNumber, bandwidth, time);
    }
}
