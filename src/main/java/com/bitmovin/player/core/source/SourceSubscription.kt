package com.bitmovin.player.core.source

/** What a source holds while it is subscribed to the player. */
internal interface SourceSubscription
