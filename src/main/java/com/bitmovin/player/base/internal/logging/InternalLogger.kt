package com.bitmovin.player.base.internal.logging

import android.util.Log

/**
 * The library's own log, under one tag.
 */
object InternalLogger {
    private const val TAG = "Player"

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
