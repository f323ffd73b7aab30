package com.bitmovin.player.core.source

/** Whether the licensing server took an impression. */
internal sealed class ImpressionResponse {
    class Success : ImpressionResponse()

    class Failure : ImpressionResponse()
}
