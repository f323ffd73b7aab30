// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The listener of DRM session events; its dispatcher is handed to the sessions it is told of.
package com.bitmovin.media3.exoplayer.drm;

public interface DrmSessionEventListener {
    final class EventDispatcher {
    }
}
