package com.bitmovin.player.core.drm

import java.io.File

/** Gives the store of the offline licence kept in [file]. */
internal object DrmLicenseStoreProvider {
    @JvmStatic
    fun provide(file: File): DrmStorage = DrmStorage(file)
}
