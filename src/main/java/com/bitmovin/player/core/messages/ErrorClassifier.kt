package com.bitmovin.player.core.messages

import java.io.FileNotFoundException
import java.io.InterruptedIOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException

/**
 * Sorts load and download errors: a missing file or a malformed address stays the same however
 * often it is tried again; an interrupted load (not a timeout) was stopped on purpose and is no
 * failure of the media.
 */
internal object ErrorClassifier {
    @JvmStatic
    fun isNonRetryable(error: Throwable): Boolean = error.rootCause().let {
        it is FileNotFoundException || it is MalformedURLException
    }

    @JvmStatic
    fun isIgnorable(error: Throwable): Boolean = error.rootCause().let {
        it is InterruptedIOException && it !is SocketTimeoutException
    }
}
