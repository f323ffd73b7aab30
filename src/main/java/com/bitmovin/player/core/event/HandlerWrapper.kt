package com.bitmovin.player.core.event

import android.os.Handler

/**
 * The player's [handler] (the main thread's), as the factories hand it out.
 */
internal class HandlerWrapper(val handler: Handler)
