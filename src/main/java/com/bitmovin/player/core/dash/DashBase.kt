package com.bitmovin.player.core.dash

import com.bitmovin.media3.exoplayer.dash.BaseUrlExclusionList

/**
 * The DASH base urls that DashBaseProviderFactory builds over the exclusion list of failed ones. The tree calls none of its members, so it has none.
 */
@Suppress("UNUSED_PARAMETER")
internal class DashBase(baseUrlExclusionList: BaseUrlExclusionList)
