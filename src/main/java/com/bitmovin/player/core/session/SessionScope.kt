package com.bitmovin.player.core.session

import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.messages.DeficiencyEmitter
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.HttpClient
import com.bitmovin.player.core.source.ScopeManager

/**
 * The player's session scope that SessionScopeProviderFactory builds. It would talk to the licensing
 * server; the tree holds no licence check, so it has no member.
 */
@Suppress("UNUSED_PARAMETER")
internal class SessionScope(
    scopeProvider: ScopeProvider,
    eventEmitter: PlayerEventEmitter,
    licenseKeyHolder: ScopeManager,
    configService: ConfigService,
    deficiencyEmitter: DeficiencyEmitter,
    httpClient: HttpClient,
)
