package com.bitmovin.player.core.connection

/** Whether playback runs on a remote receiver (Connected) or on this device (Disconnected). */
internal enum class ConnectionState {
    Disconnected,
    Connected,
}

/** Whether the source plays on the remote receiver. */
internal val ConnectionState.isSourceLoaded: Boolean
    get() = this == ConnectionState.Connected
