package com.bitmovin.player.core.messages

import java.io.FileNotFoundException
import java.net.MalformedURLException

/**
 * Sorts load and download errors: a missing file or a malformed address stays the same however
 * often it is tried again.
 */
internal object ErrorClassifier {
    @JvmStatic
    fun isNonRetryable(error: Throwable): Boolean = error.rootCause().let {
        it is FileNotFoundException || it is MalformedURLException
    }
}
