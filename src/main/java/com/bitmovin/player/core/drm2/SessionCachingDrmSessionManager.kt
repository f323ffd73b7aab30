/*
 * Wraps a DefaultDrmSessionManager and delegates every call to it, but keeps each acquired session
 * alive after its player is done with it. acquireSession takes one extra reference on each
 * returned session and remembers it, so the session stays open after playback releases its own
 * reference; releaseSessions drops those extra references and then releases the wrapped manager.
 */
package com.bitmovin.player.core.drm2

import android.os.Looper
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.analytics.PlayerId
import com.bitmovin.media3.exoplayer.drm.DefaultDrmSessionManager
import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager

internal class SessionCachingDrmSessionManager(
    private val manager: DefaultDrmSessionManager,
) : DrmSessionManager {

    private val sessions = mutableListOf<DrmSession>()

    // Hands back every session acquired through this manager, then releases the wrapped manager.
    fun releaseSessions() {
        sessions.forEach { it.release(null) }
        sessions.clear()
        release()
    }

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        manager.setPlayer(playbackLooper, playerId)
    }

    override fun prepare() {
        manager.prepare()
    }

    override fun release() {
        manager.release()
    }

    override fun getCryptoType(format: Format): Int =
        manager.getCryptoType(format)

    override fun acquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): DrmSession? = manager.acquireSession(eventDispatcher, format)?.also { drmSession ->
        drmSession.acquire(eventDispatcher)
        sessions.add(drmSession)
    }
}
