package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Metadata

/**
 * Use this whenever the presentation time is supposed to be gone
 * (e.g. metadata identity making or other position-independent logic)
 */
internal fun Metadata.withoutPresentationTime(): Metadata = resetPresentationTime()

/**
 * Resets the presentation time to [C.TIME_UNSET].
 */
private fun Metadata.resetPresentationTime(): Metadata = copyWithPresentationTimeUs(C.TIME_UNSET)
