// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A DRM session: counted references; released when the last one is handed back.
package com.bitmovin.media3.exoplayer.drm;

import androidx.annotation.Nullable;

public interface DrmSession {
    int STATE_RELEASED = 0;
    int STATE_OPENED = 3;

    /** The failure of a session, e.g. its licence request. */
    final class DrmSessionException extends java.io.IOException {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    /** Takes one more reference to the session. */
    void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);

    /** Hands one reference back; the last one releases the session. */
    void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);
}
