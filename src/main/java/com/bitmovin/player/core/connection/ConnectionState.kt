package com.bitmovin.player.core.connection

/** Whether playback runs on a remote receiver (Connected) or on this device (Disconnected). */
internal enum class ConnectionState {
    Disconnected,
    Connected,
}
