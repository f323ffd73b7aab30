package com.bitmovin.player.core.messages

import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.media3.exoplayer.drm.KeysExpiredException
import com.bitmovin.media3.exoplayer.drm.UnsupportedDrmException
import java.io.FileNotFoundException
import java.io.InterruptedIOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException

/**
 * Sorts load and download errors: a missing file or a malformed address stays the same however
 * often it is tried again; an interrupted load (not a timeout) was stopped on purpose and is no
 * failure of the media; a DRM failure is not mended by loading again.
 */
internal object ErrorClassifier {
    @JvmStatic
    fun isNonRetryable(error: Throwable): Boolean = error.rootCause().let {
        it is FileNotFoundException || it is MalformedURLException
    }

    /** A DRM session, its keys or the DRM scheme failed somewhere along the error's causes. */
    @JvmStatic
    fun isDrmError(error: Throwable): Boolean = generateSequence(error) { it.cause }.any {
        it is DrmSession.DrmSessionException || it is KeysExpiredException || it is UnsupportedDrmException
    }

    @JvmStatic
    fun isIgnorable(error: Throwable): Boolean = error.rootCause().let {
        it is InterruptedIOException && it !is SocketTimeoutException
    }
}
