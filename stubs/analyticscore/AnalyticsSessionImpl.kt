// Stand-in for the separate analytics library's session (analyticscore.*). Its backend is a server,
// so nothing is sent anywhere: the session only keeps the player it is attached to.
package analyticscore

import analyticsapi.AnalyticsConfig
import analyticsapi.CustomData
import analyticsapi.DefaultMetadata
import analyticsapi.SourceMetadata
import android.content.Context
import java.util.UUID

class AnalyticsSessionImpl private constructor() {
    val impressionId: String = UUID.randomUUID().toString()
    val userId: String = UUID.randomUUID().toString()

    var player: Any? = null
        private set

    fun attachPlayer(player: Any) {
        this.player = player
    }

    fun detachPlayer() {
        player = null
    }

    fun sendCustomDataEvent(customData: CustomData) {}

    fun setCustomData(source: Any, customData: CustomData) {}

    fun setSourceMetadata(source: Any, sourceMetadata: SourceMetadata) {}

    companion object {
        @JvmStatic
        fun create(context: Context, config: AnalyticsConfig, defaultMetadata: DefaultMetadata) = AnalyticsSessionImpl()
    }
}
