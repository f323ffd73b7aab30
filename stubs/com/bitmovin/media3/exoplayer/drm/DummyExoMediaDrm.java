// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The media DRM used where none can be opened: it takes properties and makes no requests.
package com.bitmovin.media3.exoplayer.drm;

public final class DummyExoMediaDrm implements ExoMediaDrm {
    @Override
    public void setPropertyString(String propertyName, String value) {
    }

    @Override
    public void release() {
    }
}
