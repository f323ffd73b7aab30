// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Fetches, restores and releases offline licences through a DRM session manager. Each needs a
// session on the device's media DRM, which the stand-in's sessions do not open: each fails as
// unsupported.
package com.bitmovin.media3.exoplayer.drm;

import android.util.Pair;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;

public final class OfflineLicenseHelper {
    private final DefaultDrmSessionManager drmSessionManager;
    private final DrmSessionEventListener.EventDispatcher eventDispatcher;

    public OfflineLicenseHelper(DefaultDrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher eventDispatcher) {
        this.drmSessionManager = drmSessionManager;
        this.eventDispatcher = eventDispatcher;
    }

    public static OfflineLicenseHelper newWidevineInstance(String defaultLicenseUrl, DataSource.Factory dataSourceFactory, DrmSessionEventListener.EventDispatcher eventDispatcher) {
        return new OfflineLicenseHelper(new DefaultDrmSessionManager.Builder().build(new MediaDrmCallback() {}), eventDispatcher);
    }

    public byte[] downloadLicense(Format format) {
        throw unsupported();
    }

    public void releaseLicense(byte[] offlineLicenseKeySetId) {
        throw unsupported();
    }

    public void restoreLicense(byte[] offlineLicenseKeySetId) {
        throw unsupported();
    }

    public Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId) {
        throw unsupported();
    }

    /** As the engine's, these declare no checked exception: the session's failure passes unchecked. */
    private static RuntimeException unsupported() {
        return OfflineLicenseHelper.<RuntimeException>sneakyThrow(new DrmSession.DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, null)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
