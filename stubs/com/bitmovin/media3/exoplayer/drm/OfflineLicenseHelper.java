// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Fetches, renews, restores and releases offline licences through a DRM session manager, as media3's:
// each opens a session in the matching mode and waits until it has its keys or has failed.
package com.bitmovin.media3.exoplayer.drm;

import android.os.ConditionVariable;
import android.util.Pair;

import androidx.annotation.Nullable;
import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.source.MediaSource;

import java.util.Map;

public final class OfflineLicenseHelper {
    private static final Format FORMAT_WITH_EMPTY_DRM_INIT_DATA = new Format();

    static {
        FORMAT_WITH_EMPTY_DRM_INIT_DATA.drmInitData = new DrmInitData();
    }

    private final DefaultDrmSessionManager drmSessionManager;
    private final DrmSessionEventListener.EventDispatcher eventDispatcher;
    private final ConditionVariable drmListenerConditionVariable = new ConditionVariable();

    public OfflineLicenseHelper(DefaultDrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher eventDispatcher) {
        this.drmSessionManager = drmSessionManager;
        this.eventDispatcher = eventDispatcher;
        // Told on the session's loader thread (no handler).
        eventDispatcher.addEventListener(null, new DrmSessionEventListener() {
            @Override
            public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmListenerConditionVariable.open();
            }

            @Override
            public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                drmListenerConditionVariable.open();
            }

            @Override
            public void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmListenerConditionVariable.open();
            }

            @Override
            public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                drmListenerConditionVariable.open();
            }
        });
    }

    /** Only queries the keys of a licence here (its durations), so it makes no licence request. */
    public static OfflineLicenseHelper newWidevineInstance(String defaultLicenseUrl, DataSource.Factory dataSourceFactory, DrmSessionEventListener.EventDispatcher eventDispatcher) {
        return new OfflineLicenseHelper(new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(new MediaDrmCallback() {}), eventDispatcher);
    }

    public synchronized byte[] downloadLicense(Format format) {
        return blockingKeyRequest(DefaultDrmSessionManager.MODE_DOWNLOAD, null, format);
    }

    public synchronized void releaseLicense(byte[] offlineLicenseKeySetId) {
        blockingKeyRequest(DefaultDrmSessionManager.MODE_RELEASE, offlineLicenseKeySetId, FORMAT_WITH_EMPTY_DRM_INIT_DATA);
    }

    /** Restores the licence's keys and renews them (media3's renewLicense). */
    public synchronized void restoreLicense(byte[] offlineLicenseKeySetId) {
        blockingKeyRequest(DefaultDrmSessionManager.MODE_DOWNLOAD, offlineLicenseKeySetId, FORMAT_WITH_EMPTY_DRM_INIT_DATA);
    }

    /** The licence's and playback's remaining durations that the media DRM reports (C.TIME_UNSET: none); expired keys: none left. */
    public synchronized Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId) {
        drmSessionManager.prepare();
        DrmSession drmSession = openBlockingKeyRequest(DefaultDrmSessionManager.MODE_QUERY, offlineLicenseKeySetId, FORMAT_WITH_EMPTY_DRM_INIT_DATA);
        DrmSession.DrmSessionException error = drmSession.getError();
        Map<String, String> keyStatus = drmSession.queryKeyStatus();
        drmSession.release(eventDispatcher);
        drmSessionManager.release();
        if (error != null) {
            if (error.getCause() instanceof KeysExpiredException) return Pair.create(0L, 0L);
            throw OfflineLicenseHelper.<RuntimeException>sneakyThrow(error);
        }
        return Pair.create(durationRemainingSec(keyStatus, "LicenseDurationRemaining"), durationRemainingSec(keyStatus, "PlaybackDurationRemaining"));
    }

    private static long durationRemainingSec(@Nullable Map<String, String> keyStatus, String property) {
        String value = keyStatus == null ? null : keyStatus.get(property);
        return value == null ? C.TIME_UNSET : Long.parseLong(value);
    }

    /** As the engine's, these declare no checked exception: the session's failure passes unchecked. */
    private byte[] blockingKeyRequest(int mode, @Nullable byte[] offlineLicenseKeySetId, Format format) {
        drmSessionManager.prepare();
        DrmSession drmSession = openBlockingKeyRequest(mode, offlineLicenseKeySetId, format);
        DrmSession.DrmSessionException error = drmSession.getError();
        byte[] keySetId = drmSession.getOfflineLicenseKeySetId();
        drmSession.release(eventDispatcher);
        drmSessionManager.release();
        if (error != null) throw OfflineLicenseHelper.<RuntimeException>sneakyThrow(error);
        return keySetId;
    }

    private DrmSession openBlockingKeyRequest(int mode, @Nullable byte[] offlineLicenseKeySetId, Format format) {
        drmSessionManager.setMode(mode, offlineLicenseKeySetId);
        drmListenerConditionVariable.close();
        DrmSession drmSession = drmSessionManager.acquireSession(eventDispatcher, format);
        drmListenerConditionVariable.block();
        return drmSession;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
