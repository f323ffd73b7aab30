package com.bitmovin.player.core.offline2

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a network connection now, as its connectivity service reports. */
internal class NetworkConnectionStateProvider(context: Context) {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    val isConnected: Boolean
        get() = connectivityManager.activeNetworkInfo?.isConnected == true
}
