package com.bitmovin.player.api.advertising

/**
 * One ad break at [position] ("pre", "post", a time or a percentage); its [sources] are tried in
 * order until one gives an ad.
 */
class AdItem(val position: String, vararg val sources: AdSource)
