package com.bitmovin.player.core.media

import android.content.Context

/**
 * What the thumbnails are matched against: the device's screen resolution.
 */
internal class DeviceInformationProvider(private val context: Context) {
    fun getResolution(): Resolution =
        context.resources.displayMetrics.let { Resolution(it.widthPixels, it.heightPixels) }
}
