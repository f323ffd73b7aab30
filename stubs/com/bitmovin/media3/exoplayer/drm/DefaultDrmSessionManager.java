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
        private java.util.UUID uuid;
        private ExoMediaDrm.Provider exoMediaDrmProvider;
        private int[] useDrmSessionsForClearContentTrackTypes = new int[0];
        private boolean playClearSamplesWithoutKeys;

        public DefaultDrmSessionManager build(MediaDrmCallback mediaDrmCallback) {
            DefaultDrmSessionManager manager = new DefaultDrmSessionManager(mediaDrmCallback);
            manager.uuid = uuid;
            manager.exoMediaDrmProvider = exoMediaDrmProvider;
            manager.useDrmSessionsForClearContentTrackTypes = useDrmSessionsForClearContentTrackTypes;
            manager.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
            return manager;
        }

        public Builder setUuidAndExoMediaDrmProvider(java.util.UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        public Builder setUseDrmSessionsForClearContent(int... useDrmSessionsForClearContentTrackTypes) {
            this.useDrmSessionsForClearContentTrackTypes = useDrmSessionsForClearContentTrackTypes;
            return this;
        }

        public Builder setPlayClearSamplesWithoutKeys(boolean playClearSamplesWithoutKeys) {
            this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
            return this;
        }
    }

    /** The mode in which licences are fetched and kept: 0 for playback. */
    public static final int MODE_PLAYBACK = 0;

    @Nullable private java.util.UUID uuid;
    @Nullable private ExoMediaDrm.Provider exoMediaDrmProvider;
    private int[] useDrmSessionsForClearContentTrackTypes = new int[0];
    private boolean playClearSamplesWithoutKeys;
    @Nullable private ExoMediaDrm exoMediaDrm;
    private int mode = MODE_PLAYBACK;
    @Nullable private byte[] offlineLicenseKeySetId;

    /** Sets the mode and the key set id of an offline licence to use. */
    public void setMode(int mode, @Nullable byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    /** The callback that executes the licence requests. */
    public MediaDrmCallback getMediaDrmCallback() {
        return callback;
    }

    /** The media DRM opened by the first prepare, until the last release. */
    @Nullable
    public ExoMediaDrm getExoMediaDrm() {
        return exoMediaDrm;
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
        if (prepareCallsCount++ == 0 && exoMediaDrmProvider != null) {
            exoMediaDrm = exoMediaDrmProvider.acquireExoMediaDrm(uuid);
        }
    }

    @Override
    public void release() {
        if (--prepareCallsCount == 0 && exoMediaDrm != null) {
            exoMediaDrm.release();
            exoMediaDrm = null;
        }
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
