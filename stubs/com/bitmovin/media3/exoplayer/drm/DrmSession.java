// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A DRM session: counted references; released when the last one is handed back.
package com.bitmovin.media3.exoplayer.drm;

import androidx.annotation.Nullable;

import java.util.Map;

public interface DrmSession {
    int STATE_RELEASED = 0;
    int STATE_ERROR = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    /** The failure of a session, e.g. its licence request. */
    final class DrmSessionException extends java.io.IOException {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    /** The session's failure in STATE_ERROR, else null. */
    @Nullable
    default DrmSessionException getError() {
        return null;
    }

    /** The key set id of the session's offline licence, or null. */
    @Nullable
    default byte[] getOfflineLicenseKeySetId() {
        return null;
    }

    /** The key status that the media DRM reports, or null without an open session. */
    @Nullable
    default Map<String, String> queryKeyStatus() {
        return null;
    }

    /** Takes one more reference to the session. */
    void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);

    /** Hands one reference back; the last one releases the session. */
    void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);
}
