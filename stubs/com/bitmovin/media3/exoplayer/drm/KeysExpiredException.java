// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The licence keys of a DRM session have expired.
package com.bitmovin.media3.exoplayer.drm;

public final class KeysExpiredException extends Exception {
}
