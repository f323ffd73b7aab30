package com.bitmovin.player.core.messages

/**
 * The last throwable in the chain of causes that starts at this one; this one when it has no cause.
 */
internal fun Throwable.rootCause(): Throwable {
    var cause = this
    while (true) {
        cause = cause.cause ?: return cause
    }
}
