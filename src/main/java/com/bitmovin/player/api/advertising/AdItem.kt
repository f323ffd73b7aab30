package com.bitmovin.player.api.advertising

import kotlinx.serialization.Serializable

/**
 * One ad break at [position] ("pre", "post", a time or a percentage); its [sources] are tried in
 * order until one gives an ad.
 */
@Serializable
class AdItem(val position: String, vararg val sources: AdSource)
