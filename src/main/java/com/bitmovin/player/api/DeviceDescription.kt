package com.bitmovin.player.api

import kotlinx.serialization.Serializable

/**
 * Names a device, by its model name or by its device name, in lists of devices that need a
 * workaround.
 */
@Serializable
sealed class DeviceDescription {
    @Serializable
    data class ModelName(val modelName: String) : DeviceDescription()

    @Serializable
    data class DeviceName(val deviceName: String) : DeviceDescription()
}
