package com.bitmovin.player.api.offline

/**
 * The remaining time, in seconds, of an offline DRM licence: [licenseDuration] until the licence
 * expires, [playbackDuration] of playback once it has started (0 and 0 when none is stored).
 */
class DrmLicenseInformation(val licenseDuration: Long, val playbackDuration: Long)
