// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The platform's media DRM (android.media.MediaDrm) for a DRM scheme; a scheme that the platform
// cannot open is reported as unsupported.
package com.bitmovin.media3.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {
    /** Opens the platform's media DRM, or a dummy one where the scheme cannot be opened. */
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = uuid -> {
        try {
            return newInstance(uuid);
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    };

    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (android.media.UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        } catch (LinkageError e) {
            // A host without the platform's DRM (Robolectric) cannot open it.
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, new Exception(e));
        }
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
        mediaDrm.setPropertyString(propertyName, value);
    }

    @Override
    public void release() {
        mediaDrm.release();
    }
}
