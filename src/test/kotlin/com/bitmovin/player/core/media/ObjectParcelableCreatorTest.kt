/*
 * Writes a Bundle and then a plain String into one Parcel through the write extension. The test
 * rewinds the parcel and reads both back in order with ObjectParcelableCreator.create: the Bundle
 * returns with its contents, and the String returns as null.
 */
package com.bitmovin.player.core.media

import android.os.Bundle
import android.os.Parcel
import com.bitmovin.player.core.media.ObjectParcelableCreator.write
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObjectParcelableCreatorTest {
    @Test
    fun `a parcelable value comes back from the parcel, any other value as null`() {
        val parcel = Parcel.obtain()
        Bundle().apply { putString("k", "v") }.write(parcel, 0)
        "not parcelable".write(parcel, 0)
        // Moves back to the start so the reads see the values in the order they were written.
        parcel.setDataPosition(0)

        assertEquals("v", (ObjectParcelableCreator.create(parcel) as Bundle).getString("k"))
        assertNull(ObjectParcelableCreator.create(parcel))
        parcel.recycle()
    }
}
