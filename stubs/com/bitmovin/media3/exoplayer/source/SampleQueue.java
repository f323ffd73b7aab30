// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The samples of one selected track, shortened to their DRM (and read as the track's sample stream): as
// media3's queue does when it reads the first sample of a protected format, it acquires a DRM session for
// the format from its period's DRM session manager; it is ready once the session has its keys (a clear
// format at once), throws the session's error, and hands the session back when released with its period.
package com.bitmovin.media3.exoplayer.source;

import androidx.annotation.Nullable;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.exoplayer.drm.DrmSession;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;

import java.io.IOException;

public final class SampleQueue implements SampleStream {
    private final DrmSessionEventListener.EventDispatcher drmEventDispatcher;
    @Nullable private final DrmSession drmSession;

    public SampleQueue(DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, Format format) {
        this.drmEventDispatcher = drmEventDispatcher;
        drmSession = drmSessionManager.acquireSession(drmEventDispatcher, format);
    }

    @Override
    public boolean isReady() {
        return drmSession == null || drmSession.getState() == DrmSession.STATE_OPENED_WITH_KEYS;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (drmSession != null && drmSession.getState() == DrmSession.STATE_ERROR) throw drmSession.getError();
    }

    public void release() {
        if (drmSession != null) drmSession.release(drmEventDispatcher);
    }
}
