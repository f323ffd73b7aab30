// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Hands out the DRM sessions of a media item.
package com.bitmovin.media3.exoplayer.drm;

import android.os.Looper;
import androidx.annotation.Nullable;
import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;

public interface DrmSessionManager {
    /** The manager of media without DRM. */
    DrmSessionManager DRM_UNSUPPORTED = new DrmSessionManager() {
        @Override
        public void setPlayer(Looper playbackLooper, PlayerId playerId) {}

        @Override
        public int getCryptoType(Format format) {
            return C.CRYPTO_TYPE_NONE;
        }

        @Override
        public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            return null;
        }
    };

    void setPlayer(Looper playbackLooper, PlayerId playerId);

    default void prepare() {}

    default void release() {}

    /** The crypto type of the format's samples: C.CRYPTO_TYPE_NONE for clear ones. */
    int getCryptoType(Format format);

    /** A session holding one reference for the caller, or null for a format without DRM data. */
    @Nullable
    DrmSession acquireSession(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);
}
