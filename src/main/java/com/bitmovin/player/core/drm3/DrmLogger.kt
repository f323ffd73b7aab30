package com.bitmovin.player.core.drm3

import wi.c_2

internal object DrmLogger {
    /**
     * Created on first use and tagged with DrmSessionErrorHandler's class.
     */
    val logger by lazy {
        c_2.i(DrmSessionErrorHandler::class.java)
    }
}
