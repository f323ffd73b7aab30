/*
 * Lazily creates one logger, named after DrmSessionErrorHandler, on its first use.
 */
package com.bitmovin.player.core.drm3

import org.slf4j.LoggerFactory

internal object DrmLogger {
    val logger by lazy {
        LoggerFactory.getLogger(DrmSessionErrorHandler::class.java)
    }
}
