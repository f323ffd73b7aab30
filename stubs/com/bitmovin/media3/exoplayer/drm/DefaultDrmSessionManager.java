// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's DRM session manager in single-session mode: counts its prepare and release calls (the
// first opens the scheme's media DRM, the last releases it) and hands out one reference-counted session
// for formats that carry DRM data. A session opens on the media DRM and, on a loader thread, executes its
// key request through the manager's MediaDrmCallback (or restores an offline licence's keys, as the mode
// says); it then has its keys or has failed, and tells the dispatchers it was acquired with.
package com.bitmovin.media3.exoplayer.drm;

import android.os.Looper;
import androidx.annotation.Nullable;
import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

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

    /** The mode in which licences are fetched and kept: for playback, a query, an offline download or a release. */
    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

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
            session = new Session(format.drmInitData);
        }
        session.acquire(eventDispatcher);
        return session;
    }

    private final class Session implements DrmSession {
        private final List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        private final int sessionMode = mode;
        private final ExoMediaDrm mediaDrm = exoMediaDrm;
        private final Set<DrmSessionEventListener.EventDispatcher> eventDispatchers = new CopyOnWriteArraySet<>();
        private int referenceCount;
        private volatile int state = STATE_OPENING;
        @Nullable private volatile DrmSessionException error;
        @Nullable private volatile byte[] sessionId;
        @Nullable private volatile byte[] keySetId = offlineLicenseKeySetId;

        Session(DrmInitData drmInitData) {
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                // As media3, ClearKey also takes the common PSSH scheme's data.
                boolean matches = drmInitData.get(i).matches(uuid) || (C.CLEARKEY_UUID.equals(uuid) && drmInitData.get(i).matches(C.COMMON_PSSH_UUID));
                if (matches && drmInitData.get(i).data != null) schemeDatas.add(drmInitData.get(i));
            }
        }

        /** On the loader thread: the session opened, its keys restored and/or its key request executed. */
        private void open() {
            try {
                byte[] id = mediaDrm.openSession();
                sessionId = id;
                if (keySetId == null && schemeDatas.isEmpty()) throw new IllegalStateException("Media does not support uuid: " + uuid);
                if (keySetId != null) mediaDrm.restoreKeys(id, keySetId);
                if (keySetId != null && (sessionMode == MODE_PLAYBACK || sessionMode == MODE_QUERY)) {
                    opened(DrmSessionEventListener.EventDispatcher::drmKeysRestored);
                    return;
                }
                boolean release = sessionMode == MODE_RELEASE;
                byte[] scope = release ? keySetId : id;
                int keyType = release ? ExoMediaDrm.KEY_TYPE_RELEASE : sessionMode == MODE_DOWNLOAD ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
                ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, keySetId == null ? schemeDatas : null, keyType, null);
                byte[] newKeySetId = mediaDrm.provideKeyResponse(scope, callback.executeKeyRequest(uuid, request));
                if (sessionMode == MODE_DOWNLOAD && newKeySetId != null && newKeySetId.length > 0) keySetId = newKeySetId;
                opened(release ? DrmSessionEventListener.EventDispatcher::drmKeysRemoved : DrmSessionEventListener.EventDispatcher::drmKeysLoaded);
            } catch (Exception e) {
                synchronized (this) {
                    if (state == STATE_RELEASED) return;
                    error = new DrmSessionException(e);
                    state = STATE_ERROR;
                }
                eventDispatchers.forEach(dispatcher -> dispatcher.drmSessionManagerError(e));
            }
        }

        private void opened(Consumer<DrmSessionEventListener.EventDispatcher> event) {
            synchronized (this) {
                if (state == STATE_RELEASED) return;
                state = STATE_OPENED_WITH_KEYS;
            }
            eventDispatchers.forEach(event);
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return keySetId;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            byte[] id = sessionId;
            return id == null ? null : mediaDrm.queryKeyStatus(id);
        }

        /** The first reference opens the session, on its loader thread; the dispatchers are told while it lives. */
        @Override
        public synchronized void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            if (eventDispatcher != null) eventDispatchers.add(eventDispatcher);
            if (++referenceCount == 1) new Thread(this::open, "ExoPlayer:DrmRequestHandler").start();
        }

        @Override
        public synchronized void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {
            if (referenceCount <= 0) {
                throw new IllegalStateException("the session is already released");
            }
            if (--referenceCount == 0) {
                state = STATE_RELEASED;
                if (sessionId != null) mediaDrm.closeSession(sessionId);
            }
        }
    }
}
