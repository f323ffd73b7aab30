// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The DRM data that a protected format carries; its scheme datas are not read here.
package com.bitmovin.media3.common;

public final class DrmInitData {
}
