// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Executes the licence requests of a DRM session manager; the stand-in's sessions make none.
package com.bitmovin.media3.exoplayer.drm;

public interface MediaDrmCallback {
}
