package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper

/** Runs work on the thread of a view's handler. */
internal object ThreadingUtil {
    /**
     * Runs [block] at once when called on [handler]'s thread, else posts it there. A view that is
     * not attached has no handler: its work goes to the main thread.
     */
    @JvmStatic
    fun runOnMainThread(handler: Handler?, block: () -> Unit) {
        val target = handler ?: Handler(Looper.getMainLooper())
        if (Looper.myLooper() == target.looper) block() else target.post(block)

    }
}
