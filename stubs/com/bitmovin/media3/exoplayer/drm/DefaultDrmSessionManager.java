// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's DRM session manager in single-session mode: counts its prepare and release calls and
// hands out one reference-counted session for formats that carry DRM data. It opens no media DRM
// and asks for no licence.
package com.bitmovin.media3.exoplayer.drm;

import android.os.Looper;
import androidx.annotation.Nullable;
import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;

public class DefaultDrmSessionManager implements DrmSessionManager {
    public static final class Builder {
        public DefaultDrmSessionManager build(MediaDrmCallback mediaDrmCallback) {
            return new DefaultDrmSessionManager(mediaDrmCallback);
        }
    }

    private final MediaDrmCallback callback;
    private int prepareCallsCount;
    @Nullable private Looper playbackLooper;
    @Nullable private PlayerId playerId;
    @Nullable private Session session;

    private DefaultDrmSessionManager(MediaDrmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {
        this.playbackLooper = playbackLooper;
        this.playerId = playerId;
    }

    @Override
    public void prepare() {
        prepareCallsCount++;
    }

    @Override
    public void release() {
        prepareCallsCount--;
    }

    @Override
    public int getCryptoType(Format format) {
        return format.drmInitData == null ? C.CRYPTO_TYPE_NONE : C.CRYPTO_TYPE_FRAMEWORK;
    }

    @Override
    @Nullable
    public DrmSession acquireSession(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        if (prepareCallsCount <= 0) {
            throw new IllegalStateException("the session manager is not prepared");
        }
        if (format.drmInitData == null) {
            return null;
        }
        // Single-session mode: the open session is shared while it has references.
        if (session == null || session.getState() == DrmSession.STATE_RELEASED) {
            session = new Session();
        } else {
            session.acquire(eventDispatcher);
        }
        return session;
    }

    private static final class Session implements DrmSession {
        private int referenceCount = 1;

        @Override
        public int getState() {
            return referenceCount > 0 ? STATE_OPENED : STATE_RELEASED;
        }

        @Override
        public void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            referenceCount++;
        }

        @Override
        public void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            if (referenceCount <= 0) {
                throw new IllegalStateException("the session is already released");
            }
            referenceCount--;
        }
    }
}
