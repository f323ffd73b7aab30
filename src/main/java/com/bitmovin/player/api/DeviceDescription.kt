package com.bitmovin.player.api

/**
 * Names a device, by its model name or by its device name, in lists of devices that need a
 * workaround.
 */
sealed class DeviceDescription {
    data class ModelName(val modelName: String) : DeviceDescription()

    data class DeviceName(val deviceName: String) : DeviceDescription()
}
