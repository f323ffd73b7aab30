/*
 * Checks that isCasting is false for a fresh player from Player.create. It must also be false for
 * a CastService whose store reports a connection but which was given no cast session.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.Player
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastServiceTest {
    @Test
    fun aPlayerThatNoCastSessionJoinedIsNotCasting() {
        assertFalse(Player.create(RuntimeEnvironment.getApplication()).isCasting)
    }

    @Test
    fun aConnectedStoreWithoutACastSessionIsNotCasting() {
        val store = PlayerStore()
        // A connected state alone must not count as casting.
        store.dispatch(StoreActions.ConnectionStateChanged(ConnectionState.Connected))
        assertFalse(CastService(store, null).isCasting)
    }
}
