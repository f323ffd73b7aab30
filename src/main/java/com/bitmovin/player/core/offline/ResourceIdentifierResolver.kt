/*
 * Adapts a ResourceIdentifierCallback into a DataSpec-to-identifier function, passing the spec's
 * custom key, or its URI when unset.
 */
package com.bitmovin.player.core.offline

import com.bitmovin.media3.datasource.DataSpec
import com.bitmovin.player.api.offline.ResourceIdentifierCallback

internal fun createResourceIdentifierResolver(callback: ResourceIdentifierCallback):
    (DataSpec) -> String {
    return { dataSpec ->
        val url = dataSpec.key ?: dataSpec.uri.toString()
        callback.resolveIdentifier(url)
    }
}
