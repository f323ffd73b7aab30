/*
 * Lets parcelize store an Any? field by writing it as a Parcelable. On reading, it restores the
 * value with this object's class loader.
 */
package com.bitmovin.player.core.media

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import kotlinx.parcelize.Parceler

internal object ObjectParcelableCreator : Parceler<Any?> {

    @Suppress("DEPRECATION")
    override fun create(parcel: Parcel): Any? {
        val classLoader = ObjectParcelableCreator::class.java.classLoader
        // On API 33 and up, the typed readParcelable overload is used. Older builds use the
        // deprecated untyped one.
        return if (EnvironmentUtil.getBuildSdkInt() >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(classLoader, Parcelable::class.java)
        } else {
            parcel.readParcelable(classLoader)
        }
    }

    override fun Any?.write(parcel: Parcel, flags: Int) {
        // A value that is not Parcelable becomes null through the safe cast, so null is written.
        parcel.writeParcelable(this as? Parcelable, flags)
    }
}
