/*
 * Checks that ClearKeyLicenseCallback answers a key request locally. The JSON response keeps the
 * request's type and lists every configured entry in order. An entry without a key ID takes the
 * requested kid, and an entry with one keeps its own.
 */
package com.bitmovin.player.core.drm3

import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.ClearKeyConfigEntry
import org.junit.Assert.assertEquals
import org.junit.Test

class ClearKeyLicenseCallbackTest {
    @Test
    fun theLocalLicenceGivesAnEntryWithoutKeyIdForTheRequestsKeyId() {
        val callback = ClearKeyLicenseCallback(ClearKeyConfig(ClearKeyConfigEntry("a2V5"), ClearKeyConfigEntry("b3RoZXI", "a2lk")))
        val request = ExoMediaDrm.KeyRequest("""{"kids":["cmVxdWVzdGVk"],"type":"temporary"}""".toByteArray(), "")

        // Compared as an exact string, so both key order and entry order in the JSON matter.
        assertEquals(
            """{"type":"temporary","keys":[{"kty":"oct","k":"a2V5","kid":"cmVxdWVzdGVk"},{"kty":"oct","k":"b3RoZXI","kid":"a2lk"}]}""",
            callback.executeKeyRequest(ClearKeyConfig.UUID, request).decodeToString(),
        )
    }
}
