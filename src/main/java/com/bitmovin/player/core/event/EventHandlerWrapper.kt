package com.bitmovin.player.core.event

import android.os.Handler

/**
 * The [handler] that events are delivered on, as the factories hand it out.
 */
internal class EventHandlerWrapper(val handler: Handler)
