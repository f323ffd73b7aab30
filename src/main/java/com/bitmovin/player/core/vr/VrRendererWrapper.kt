package com.bitmovin.player.core.vr

import com.bitmovin.player.api.vr.VrRenderer

/**
 * The player's wrapper of a VR renderer, as VrRendererWrapperFactory builds it. The tree calls none of its members, so it has none.
 */
@Suppress("UNUSED_PARAMETER")
internal class VrRendererWrapper(innerRenderer: VrRenderer)
