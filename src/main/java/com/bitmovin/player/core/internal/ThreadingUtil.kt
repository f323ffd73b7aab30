package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper

/** Runs code on a handler's thread: at once when called there, else posted to it. */
internal object ThreadingUtil {
    fun runOnMainThread(handler: Handler, block: () -> Unit) {
        if (Looper.myLooper() == handler.looper) {
            block()
        } else {
            handler.post(block)
        }
    }
}
