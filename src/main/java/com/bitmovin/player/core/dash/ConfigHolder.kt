package com.bitmovin.player.core.dash

import com.bitmovin.player.core.timer.ContextProvider

/**
 * The DASH config that ConfigProviderFactory builds from the application context. The tree calls none of its members, so it has none.
 */
@Suppress("UNUSED_PARAMETER")
internal class ConfigHolder(contextProvider: ContextProvider)
