// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A segment's uri, relative to a base url; resolving hands on to androidx.media3's UriUtil.
package com.bitmovin.media3.exoplayer.dash.manifest;

import androidx.media3.common.util.UriUtil;

public class RangedUri {
    private final String referenceUri;

    public RangedUri(String referenceUri) {
        this.referenceUri = referenceUri;
    }

    public String resolveUriString(String baseUri) {
        return UriUtil.resolve(baseUri, referenceUri);
    }
}
