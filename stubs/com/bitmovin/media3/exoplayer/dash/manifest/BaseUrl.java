// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A base url of a DASH representation.
package com.bitmovin.media3.exoplayer.dash.manifest;

public class BaseUrl {
    public final String url;

    public BaseUrl(String url) {
        this.url = url;
    }
}
