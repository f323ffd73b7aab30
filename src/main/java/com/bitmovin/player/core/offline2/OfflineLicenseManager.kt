package com.bitmovin.player.core.offline2

import com.bitmovin.player.api.offline.DrmLicenseInformation

/** The offline DRM licence of one offline content: renewed, looked up and released. */
internal interface OfflineLicenseManager {
    /** Fetches or renews the licence in the background; throws NoConnectionException when offline. */
    fun renewOfflineLicense(renew: Boolean)

    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation

    /** Releases the stored licence's keys at the licence server and clears the store. */
    fun releaseLicense()

    fun release()
}
