// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The base urls of a DASH source that failed and are left out for a while; none here.
package com.bitmovin.media3.exoplayer.dash;

public class BaseUrlExclusionList {
}
