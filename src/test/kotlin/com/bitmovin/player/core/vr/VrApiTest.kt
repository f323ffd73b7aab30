/*
 * Checks the player's VR API: a move changes nothing while there is no viewing direction, a move
 * adds a vector to a set direction, and a negative change threshold leaves the previous one in
 * place.
 */
package com.bitmovin.player.core.vr

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VrApiTest {
    @Test
    fun thePlayersVrTurnsItsViewingDirectionByPitchYawAndRoll() {
        val vr = Player.create(RuntimeEnvironment.getApplication()).vr
        vr.moveViewingDirection(Vector3(1.0, 2.0, 3.0))
        assertNull(vr.viewingDirection)

        vr.viewingDirection = ViewingDirection(pitch = 10.0, roll = 20.0, yaw = 30.0)
        // The vector's x, y and z add to pitch, yaw and roll: 10 + 1 = 11, 30 + 2 = 32 and 20 + 3
        // = 23.
        vr.moveViewingDirection(Vector3(1.0, 2.0, 3.0))
        assertEquals(ViewingDirection(pitch = 11.0, roll = 23.0, yaw = 32.0), vr.viewingDirection)
    }

    @Test
    fun aThresholdBelowZeroIsIgnored() {
        val vr = DefaultVrApi(VrStateStore())
        vr.viewingDirectionChangeThreshold = 10.0
        vr.viewingDirectionChangeThreshold = -1.0
        assertEquals(10.0, vr.viewingDirectionChangeThreshold, 0.0)
    }
}
