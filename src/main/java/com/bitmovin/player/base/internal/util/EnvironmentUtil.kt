package com.bitmovin.player.base.internal.util

import android.os.Build

/** What the device runs: its SDK level and platform version. */
object EnvironmentUtil {
    @JvmStatic
    fun getBuildSdkInt(): Int = Build.VERSION.SDK_INT

    /** Whether the device runs a debuggable build of the platform. */
    @JvmStatic
    fun isDebuggable(): Boolean = Build.TYPE == "eng" || Build.TYPE == "userdebug"

    /** The platform's release name, e.g. "14". */
    @JvmStatic
    fun getPlatformVersion(): String = Build.VERSION.RELEASE
}
