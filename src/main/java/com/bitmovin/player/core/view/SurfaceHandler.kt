package com.bitmovin.player.core.view

import android.view.SurfaceHolder
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter

/**
 * Joins the surface of the player's view to the engine: while a holder is attached, the engine
 * renders to its surface from the moment it is created until it is destroyed or the holder is
 * detached.
 */
internal class SurfaceHandler(private val exoPlayer: ExoPlayerAdapter) : SurfaceHolder.Callback {
    private var holder: SurfaceHolder? = null

    fun attach(surfaceHolder: SurfaceHolder) {
        if (holder == surfaceHolder) return
        detach()
        holder = surfaceHolder
        surfaceHolder.addCallback(this)
        // A surface that exists already is handed on at once; otherwise surfaceCreated does it.
        if (surfaceHolder.surface?.isValid == true) exoPlayer.setVideoSurfaceHolder(surfaceHolder)
    }

    /** Takes the surface back from the engine; it renders nowhere until a holder is attached. */
    fun detach() {
        val surfaceHolder = holder ?: return
        surfaceHolder.removeCallback(this)
        holder = null
        exoPlayer.setVideoSurfaceHolder(null)
    }

    override fun surfaceCreated(holder: SurfaceHolder) = exoPlayer.setVideoSurfaceHolder(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) = exoPlayer.setVideoSurfaceHolder(null)
}
