package com.bitmovin.player.core.connection

/** Whether playback runs on a remote receiver. */
internal fun ConnectionState.isConnected(): Boolean = this == ConnectionState.Connected
