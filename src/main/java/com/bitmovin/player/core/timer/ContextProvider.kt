package com.bitmovin.player.core.timer

import android.content.Context

/**
 * The application context that the player was created with.
 */
internal class ContextProvider(val context: Context)
