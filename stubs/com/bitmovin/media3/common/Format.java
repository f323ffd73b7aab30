// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The format of a track: only its id and container mime type are read here.
package com.bitmovin.media3.common;

public class Format {
    public String id;
    public String containerMimeType;
}
